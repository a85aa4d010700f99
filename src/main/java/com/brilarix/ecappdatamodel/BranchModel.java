/*
 * Holds one service branch read from JSON: codes, address, contact numbers and business text go
 * through AppHelper.computeString, while coordinates and distance are read as doubles.
 */
package com.brilarix.ecappdatamodel;

import com.brilarix.ecapphelper.AppHelper;

import org.json.JSONObject;

//网点数据
public class BranchModel {

	/**网点代码*/
	public String BranchCode;
	/**名称*/
	public String Name;
	/**地区代码*/
	public String AreaCode;
	/**位置地址*/
	public String LocAddress;
	/**纬度*/
	public double LocLatitude;
	/**经度*/
	public double LocLongitude;
	/**手机号码*/
	public String MobilePhone;
	/**固话号码*/
	public String Telephone;
	/**业务描述*/
	public String Business;
	/**距离*/
	public double Distance;

	public void loadWithJson(JSONObject json) {
		BranchCode = AppHelper.computeString(json.optString("branch_code"));
		Name = AppHelper.computeString(json.optString("name"));
		AreaCode = AppHelper.computeString(json.optString("area_code"));
		LocAddress = AppHelper.computeString(json.optString("location_address"));
		// optDouble returns NaN, not 0, when a key is missing or not numeric, so LocLatitude,
		// LocLongitude and Distance can be NaN and then compare false against every number.
		LocLatitude = json.optDouble("location_latitude");
		LocLongitude = json.optDouble("location_longitude");
		MobilePhone = AppHelper.computeString(json.optString("mobile_phone"));
		Telephone = AppHelper.computeString(json.optString("telephone"));
		Business = AppHelper.computeString(json.optString("business"));
		Distance=json.optDouble("distance");
	}
}
