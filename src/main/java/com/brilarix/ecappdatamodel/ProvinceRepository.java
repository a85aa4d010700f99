/*
 * Reads and stores province records in the st_province table, where each row holds one province as
 * JSON text in tb_content. Every call opens its own SqliteHelper and closes it before returning.
 */
package com.brilarix.ecappdatamodel;

import android.database.Cursor;

import java.util.ArrayList;

public class ProvinceRepository {

	public static ArrayList<ProvinceModel> getProvinces(){
		ArrayList<ProvinceModel> result = new ArrayList<ProvinceModel>();
		SqliteHelper sql = new SqliteHelper();
		sql.Open();
		
		Cursor c = null;
		try{
			c = sql.Query("SELECT * FROM st_province");
			
			if(c.moveToFirst()){
				do{
					ProvinceModel provinceModel = new ProvinceModel();
					provinceModel.loadWithDataRow(c);
					result.add(provinceModel);
				}while(c.moveToNext());
			}
		}finally{
			if(c != null){
				c.close();
			}
			sql.close();
		}
		return result;
	}
	
	public static void addProvince(String json){
		SqliteHelper sql = new SqliteHelper();
		sql.Open();
		
		sql.executeSQL("INSERT INTO st_province (tb_content) VALUES (?)", new Object[]{ json });
		
		sql.close();
	}
}
