/*
 * Holds one feedback entry and its reply, copied from JSON with optString, so missing text keys
 * become empty strings and a missing "status" becomes 0.
 */
package com.brilarix.ecappdatamodel;

import org.json.JSONObject;

/**
 * 意见反馈 Model类
 *
 */
public class FeedsBackModel {
	/** 内容 */
	public String content;
	/** 状态 */
	public int status;
	/** 创建日期 */
	public String createDate;
	/** 反馈ID */
	public String feedBackId;
	/** 发布者ID */
	public String posterId;
	/** 回复 */
	public String replyContent;
	
	/**
	 * 用于解析Json
	 * @param json
	 */
	public void loadWithJsonObject(JSONObject json){
		content = json.optString("content");
		status = json.optInt("status");
		createDate = json.optString("create_date");
		feedBackId = json.optString("feedback_id");
		// The poster id comes from "poster_uid", not "poster_id".
		posterId = json.optString("poster_uid");
		replyContent = json.optString("reply_content");	
	}

}
