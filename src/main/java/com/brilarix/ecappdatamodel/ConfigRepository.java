/*
 * Reads and writes key/value settings in the SQLite table st_config, matching rows by
 * config_title; updateConfig calls getConfig first to choose between insert and update, and each
 * call opens and closes its own SqliteHelper.
 */
package com.brilarix.ecappdatamodel;

import android.database.Cursor;

import com.brilarix.ecapphelper.AppHelper;

//系统配置表操作
public class ConfigRepository {
	/**获得系统配置*/
	public static String getConfig(String title){
		SqliteHelper helper=new SqliteHelper();
		String value="";
		helper.Open();
		//转义单引号,防止SQL注入
		String escapedTitle=title==null?null:title.replace("'","''");
		Cursor cursor=helper.Query("SELECT * FROM st_config WHERE config_title='"+escapedTitle+"'");
		// Only the first matching row is read; with no match the method returns the empty string
		// it started with.
		if(cursor.moveToFirst()){
			value=cursor.getString(cursor.getColumnIndex("config_content"));
		}
		cursor.close();
		helper.close();
		return value;
	}
	
	/**更新系统配置*/
	public static void updateConfig(String title,String value){
		SqliteHelper helper=new SqliteHelper();
		helper.Open();
		if(AppHelper.isNullOrEmpty(getConfig(title))){
			helper.executeSQL("INSERT INTO st_config (config_title,config_content) VALUES (?,?)",new Object[]{title,value});
		}
		else{
			helper.executeSQL("UPDATE st_config SET config_content=? WHERE config_title=?",new Object[]{value,title});
		}
		helper.close();
	}
}
