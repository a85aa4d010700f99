/*
 * Keeps a short list of recent order-id searches with their times. find returns rows newest first,
 * each as a one-entry map from order id to time. add refreshes an existing id's time, inserts
 * while the table is small, or else overwrites the oldest row. del removes one id and delAll
 * clears the table; every method opens and closes its own database handle.
 */
package com.brilarix.dpapp.control.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brilarix.dpapp.tool.StringTool;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchHistoryDao {
	private DatabaseOpenHelper dbHelper;

	public SearchHistoryDao(Context context) {
		dbHelper=new DatabaseOpenHelper(context);
	}
	
	public ArrayList<HashMap<String, Long>> find(){
		SQLiteDatabase sdb=dbHelper.getReadableDatabase();
		ArrayList<HashMap<String,Long>> result=new ArrayList<HashMap<String,Long>>();
		Cursor cursor=null;
		if(sdb.isOpen()){
			String sql="select * from "+DatabaseOpenHelper.SEARCH_HISTORY_TABLE_NAME+" order by time desc";
			cursor=sdb.rawQuery(sql, null);
			while(cursor.moveToNext()){
				HashMap<String, Long> map=new HashMap<String, Long>();
				// Columns 1 and 2 are order_id and time in the table's creation order; time is
				// declared double but read as a long.
				map.put(cursor.getString(1), cursor.getLong(2));
				result.add(map);
			}
		}
		if(cursor!=null){
			cursor.close();
		}
		if(sdb!=null){
			sdb.close();
		}
		
		return result;
	}
	
	public void add(String orderId,long time){
		if(!StringTool.isNotNull(orderId)){
			return ;
		}
		SQLiteDatabase sdb=dbHelper.getWritableDatabase();
		Cursor cursor=null;
		if(sdb.isOpen()){
			int size=0;
			String sql="select count(*) from "+DatabaseOpenHelper.SEARCH_HISTORY_TABLE_NAME;
			cursor=sdb.rawQuery(sql, null);
			if(cursor.moveToFirst()){
				size=cursor.getInt(0);
			}
			// Each cursor is closed before the variable is reused for the next query; the last one
			// is closed after the branches.
			cursor.close();
			long minTime=0;
			sql="select min(time) from "+DatabaseOpenHelper.SEARCH_HISTORY_TABLE_NAME;
			cursor=sdb.rawQuery(sql, null);
			if(cursor.moveToFirst()){
				minTime=cursor.getLong(0);
			}
			cursor.close();
			sql="select * from "+DatabaseOpenHelper.SEARCH_HISTORY_TABLE_NAME+" where order_id=?";
			cursor=sdb.rawQuery(sql, new String[] {orderId});
			if(cursor.moveToFirst()){
				sql= "UPDATE "+DatabaseOpenHelper.SEARCH_HISTORY_TABLE_NAME+" SET order_id=?,time=? WHERE order_id=? ";
				sdb.execSQL(sql,new Object[] {orderId,time,orderId});
			}else if(size<=10){
				sql= "INSERT INTO "+DatabaseOpenHelper.SEARCH_HISTORY_TABLE_NAME+" (order_id,time) VALUES (?,?)";
				sdb.execSQL(sql,new Object[] {orderId,time});
			}else {
				// Every row whose time equals the smallest stored time is overwritten with the new
				// id and time, so tied rows are replaced together.
				sql= "UPDATE "+DatabaseOpenHelper.SEARCH_HISTORY_TABLE_NAME+" SET order_id=?,time=? WHERE time=? ";
				sdb.execSQL(sql,new Object[] {orderId,time,minTime});
			}
		}
		if(cursor!=null){
			cursor.close();
		}
		if(sdb!=null){
			sdb.close();
		}
	}
	
	public void del(String orderId){
		if(!StringTool.isNotNull(orderId)){
			return ;
		}
		SQLiteDatabase sdb=dbHelper.getWritableDatabase();
		if(sdb.isOpen()){
			String sql="DELETE FROM "+DatabaseOpenHelper.SEARCH_HISTORY_TABLE_NAME+" WHERE order_id=? ";
			sdb.execSQL(sql,new Object[] {orderId});
		}
		if(sdb!=null){
			sdb.close();
		}
	}
	public void delAll(){
		SQLiteDatabase sdb=dbHelper.getWritableDatabase();
		if(sdb.isOpen()){
			String sql="delete from "+DatabaseOpenHelper.SEARCH_HISTORY_TABLE_NAME;
			sdb.execSQL(sql);
		}
		if(sdb!=null){
			sdb.close();
		}
	}
}
