/*
 * Holds one bulletin read from JSON: the id as an int, which optInt leaves at 0 when "bulletinId"
 * is missing, and three text fields passed through AppHelper.computeString.
 */
package com.brilarix.ecappdatamodel;

import com.brilarix.ecapphelper.AppHelper;

import org.json.JSONObject;

public class BulletinModel{
	public int BulletinId;
	public String GroupCode;
	public String Title;
	public String Content;
	public void loadWithJson(JSONObject json){
		BulletinId=json.optInt("bulletinId");
		GroupCode=AppHelper.computeString(json.optString("group_code"));
		Title=AppHelper.computeString(json.optString("title"));
		Content=AppHelper.computeString(json.optString("content"));
	}
}
