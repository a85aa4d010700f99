/*
 * Creates and versions the app's SQLite file with two tables, a name/msg text store and a
 * search-history table of order ids with times. DbDao and SearchHistoryDao both open the database
 * through this helper.
 */
package com.brilarix.dpapp.control.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/***********************
 * 
 * SQLite数据库帮助类
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "brilarix.db";
	public static final String TABLE_NAME = "brilarix_table";
	public static final String SEARCH_HISTORY_TABLE_NAME = TABLE_NAME+"_search_history";

	public DatabaseOpenHelper(Context context) {
		// Version 1 is passed here; raising it makes SQLiteOpenHelper call onUpgrade on the next
		// open.
		super(context,DB_NAME,null,1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		String sql="create table "+TABLE_NAME+"(id integer primary key autoincrement,name varchar(50),msg text)";
		db.execSQL(sql);
		// Column order id, order_id, time is what SearchHistoryDao relies on when it reads columns
		// by index.
		sql="create table "+SEARCH_HISTORY_TABLE_NAME+"(id integer primary key autoincrement,order_id varchar(50),time double)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops both tables and recreates them empty, so every stored row is lost.
		String sql="drop table "+TABLE_NAME;
		db.execSQL(sql);
		sql="drop table "+SEARCH_HISTORY_TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);

	}

}
