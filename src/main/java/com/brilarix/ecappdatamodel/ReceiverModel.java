/*
 * Holds one saved receiver address entry, filled by loadWithJson from snake_case JSON keys, with
 * each value passed through AppHelper.computeString.
 */
package com.brilarix.ecappdatamodel;

import com.brilarix.ecapphelper.AppHelper;

import org.json.JSONObject;

/**
 * 常用收货人地址Model
 * 
 */
public class ReceiverModel {
	public String ItemId;
	public String RealName;
	public String MobilePhone;
	public String Telephone;
	/**
	 * The area is kept as a code and name pair; unlike the waybill models, no hyphen splitting
	 * into province, city and area happens here.
	 */
	public String ReceiverAreaCode;
	public String ReceiverAreaName;
	public String ReceiverAddress;

	public void loadWithJson(JSONObject json) {
		ItemId = AppHelper.computeString(json.optString("item_id"));
		RealName = AppHelper.computeString(json.optString("real_name"));
		MobilePhone = AppHelper.computeString(json.optString("mobile_phone"));
		Telephone = AppHelper.computeString(json.optString("telephone"));
		ReceiverAreaCode = AppHelper.computeString(json
				.optString("receiver_area_code"));
		ReceiverAreaName = AppHelper.computeString(json
				.optString("receiver_area_name"));
		ReceiverAddress = AppHelper
				.computeString(json.optString("receiver_address"));
	}
}
