/*
 * Holds one pushed message read from JSON, turning the HTML-flavoured title and content into text
 * with newlines and stripping a leading style block from the content.
 */
package com.brilarix.ecappdatamodel;

import com.brilarix.ecapphelper.AppHelper;

import org.json.JSONObject;

public class MessageModel {
	/** 信息编号 */
	public String ItemId;
	/** 信息标题 */
	public String Title;
	/** 信息类型 */
	public int MessageType;
	/**参数值*/
	public String ParamValue;
	/** 运单号 */
	public String WaybillNo;
	/** 工号 */
	public String EmployeeId;
	/** 信息内容 */
	public String Content;
	/** 静态页链接 */
	public String HtmlUrl;
	/** 推送日期 */
	public double PushDate;
	/** 显示分享按钮 */
	public boolean ShowShareButton;
	/** 显示下单按钮 */
	public boolean ShowOrderButton;
	/** 已评价 */
	public boolean AlreadyRating;

	/**
	 * 加载Json
	 * */
	public void loadWithJson(JSONObject json) {
		// ItemId is taken from optString directly, without AppHelper.computeString.
		ItemId = json.optString("item_id");
		Title = AppHelper.computeString(json.optString("title"));
		/**替换换行标签*/
		Title=Title.replaceAll("<br>", "\n");
		MessageType = json.optInt("message_type");
		ParamValue = AppHelper.computeString(json.optString("param_value"));
		WaybillNo = AppHelper.computeString(json.optString("bill_no"));
		EmployeeId = AppHelper.computeString(json.optString("emp_id"));
		Content = AppHelper.computeString(json.optString("content"));
		// Only the literal lowercase "<br>" is replaced; "<br/>" or "<BR>" stay in the text.
		Content=Content.replaceAll("<br>", "\n");
		//去掉样式部分
		int styleEnd=Content.indexOf("</style>", 0);
		// Everything before the first "</style>" is dropped and then every "</style>" is removed,
		// so "<style>p{}</style>Hi<br>there" ends as "Hi\nthere"; content without the tag is left
		// as is.
		if(styleEnd>=0){
			Content=Content.substring(styleEnd);
		}
		Content=Content.replace("</style>", "");
		HtmlUrl = AppHelper.computeString(json.optString("html_url"));
		PushDate = json.optDouble("push_date");
		ShowShareButton = json.optBoolean("show_share_button");
		ShowOrderButton = json.optBoolean("show_order_button");
		AlreadyRating = json.optBoolean("already_rating");
	}

}
