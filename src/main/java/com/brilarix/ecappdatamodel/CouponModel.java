/*
 * Holds one coupon and offers two loaders for two JSON shapes: loadWithJson reads snake_case keys
 * such as "coupon_code", and loadWithMyCouponJson reads short keys such as "coucode" and "fee".
 * Each loader sets only the fields it maps, so the other fields keep their previous values or Java
 * defaults.
 */
package com.brilarix.ecappdatamodel;

import com.brilarix.ecapphelper.AppHelper;

import org.json.JSONObject;

public class CouponModel {
	/**消息代码*/
	public String MessageCode;
	/**图标*/
	public String Icon;
	/**标题*/
	public String Title;
	/**需要积分*/
	public int CreditsCost;
	/**规则描述*/
	public String FinePrint;
	/**上架日期*/
	public double OnlineDate;
	/**下架日期*/
	public double OfflineDate;
	/**有效起始日期*/
	public double ValidFrom;
	/**有效截止日期*/
	public double ValidTo;
	/**优惠码*/
	public String CouponCode;
	/**优惠券金额*/
	public double CouponValue;
	/**优惠券类型*/
	public int CouponType;
	/**优惠券类型名称*/
	public String CouponTypeName;
	/**优惠券状态*/
	public int CouponStatus;
	/**是否即将过期*/
	public boolean WillExpired;
	
	
	/**可用优惠券Json加载*/
	public void loadWithJson(JSONObject json){
		MessageCode=AppHelper.computeString(json.optString("message_code"));
		Icon=AppHelper.computeString(json.optString("icon"));
		Title=AppHelper.computeString(json.optString("title"));
		CreditsCost=json.optInt("credits_cost");
		FinePrint=AppHelper.computeString(json.optString("fine_print"));
		// Dates are stored as doubles; optDouble gives NaN when a key is missing.
		OnlineDate=json.optDouble("online_date");
		OfflineDate=json.optDouble("offline_date");
		ValidFrom=json.optDouble("valid_from");
		ValidTo=json.optDouble("valid_to");
		CouponCode=AppHelper.computeString(json.optString("coupon_code"));
		CouponValue=json.optDouble("coupon_value");
		CouponType=json.optInt("coupon_type");
		CouponTypeName=AppHelper.computeString(json.optString("coupon_type_name"));
		CouponStatus=json.optInt("coupon_status");
	}
	
	/**我的优惠券Json加载*/
	public void loadWithMyCouponJson(JSONObject json){
		MessageCode=AppHelper.computeString(json.optString("code"));
		Icon=AppHelper.computeString(json.optString("icon"));
		Title=AppHelper.computeString(json.optString("name"));
		CreditsCost=json.optInt("requestfee");
		FinePrint=AppHelper.computeString(json.optString("rule"));
		// This shape has one date range, so "startdate" and "enddate" fill both the online/offline
		// pair and the valid-from/to pair.
		OnlineDate=json.optDouble("startdate");
		OfflineDate=json.optDouble("enddate");
		ValidFrom=json.optDouble("startdate");
		ValidTo=json.optDouble("enddate");
		CouponCode=AppHelper.computeString(json.optString("coucode"));
		CouponValue=json.optDouble("fee");
		// CouponTypeName is not set here, and WillExpired is set only by this loader; optBoolean
		// gives false when "will_expired" is missing.
		CouponType=json.optInt("type");
		CouponStatus=json.optInt("status");
		WillExpired=json.optBoolean("will_expired");		
	}
}
