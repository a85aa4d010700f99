package com.brilarix.ecappdatamodel;

import android.database.Cursor;

/**信息库调用*/
public class MessageRepository {
	
	/**信息未读*/
	public static boolean isUnread(int MessageId){
		SqliteHelper helper=new SqliteHelper();
		helper.Open();
		// A row present means the message is unread. No row returns false.
		Cursor cursor=helper.Query("SELECT * FROM st_unread_message WHERE message_id="+MessageId);
		boolean flag=false;
		if(cursor.moveToFirst()){
			flag=true;
		}
		cursor.close();
		helper.close();
		return flag;
	}
	
	
	/**更新信息,信息ID不在表中时插入*/
	public static void updateMessage(int MessageId){
		SqliteHelper helper=new SqliteHelper();
		helper.Open();
		// Inserting only when absent keeps one row per message id.
		if(!isUnread(MessageId)){
			helper.executeSQL("INSERT INTO st_unread_message (message_id) VALUES (?)",new Object[]{MessageId});
		}
		helper.close();
	}
	
	/**删除信息*/
	public static boolean deleteMessage(int MessageId){
		SqliteHelper helper=new SqliteHelper();
		helper.Open();
		// Returns the result of executeSQL unchanged.
		boolean result=helper.executeSQL("DELETE FROM st_unread_message WHERE message_id="+MessageId);
		helper.close();
		return result;
	}
	
}
