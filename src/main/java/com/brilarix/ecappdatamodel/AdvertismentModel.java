/*
 * Holds one advertisement entry filled from a JSON object by loadWithJson; the four text fields
 * pass through AppHelper.computeString after org.json's optString, which gives an empty string for
 * a missing key.
 */
package com.brilarix.ecappdatamodel;

import com.brilarix.ecapphelper.AppHelper;

import org.json.JSONObject;

public class AdvertismentModel {
	/**广告id*/
	public int ItemId;
	/**广告位置*/
	public String Position;
	/**广告标题*/
	public String Title;
	/**广告图片地址*/
	public String ImageUrl;
	/**目标链接*/
	public String Target;
	
	public void loadWithJson(JSONObject json){
		// optInt yields 0 when "item_id" is missing or not numeric.
		ItemId=json.optInt("item_id");
		Position=AppHelper.computeString(json.optString("postion"));
		Title=AppHelper.computeString(json.optString("title"));
		ImageUrl=AppHelper.computeString(json.optString("image_url"));
		Target=AppHelper.computeString(json.optString("target"));
	}
}
