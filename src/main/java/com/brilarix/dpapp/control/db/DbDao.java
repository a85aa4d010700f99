/*
 * Simple key-value store over the main table: add inserts a name/msg row and find returns the msg
 * for a name. Each call opens and closes the database itself.
 */
package com.brilarix.dpapp.control.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbDao {
	private DatabaseOpenHelper dbHelper;

	public DbDao(Context context) {
		dbHelper=new DatabaseOpenHelper(context);
	}
	
	public String find(String name){
		String msg=null;
		Cursor cursor= null;
		SQLiteDatabase sdb=dbHelper.getReadableDatabase();
		if(sdb.isOpen()){
			String sql="select msg from "+DatabaseOpenHelper.TABLE_NAME+" where name=?";
			cursor=sdb.rawQuery(sql, new String[] {String.valueOf(name)});
			// Only the first matching row is read; add never replaces, so repeated adds for one
			// name leave several rows.
			if(cursor.moveToFirst()){
				msg=cursor.getString(0);
			}
			if(cursor!=null){
				cursor.close();
			}
			if(sdb!=null){
				sdb.close();
			}
		}
		
		return msg;
	}
	
	public void add(String name,String msg){
		// A null msg is dropped, so a later find returns null just as for an absent name.
		if(msg==null){
			return ;
		}
		SQLiteDatabase sdb=dbHelper.getWritableDatabase();
		if(sdb.isOpen()){
			String sql= "INSERT INTO "+DatabaseOpenHelper.TABLE_NAME+" (name,msg) VALUES (?,?)";
			sdb.execSQL(sql,new Object[] {name,msg});
		}
		if(sdb!=null){
			sdb.close();
		}
	}

}
