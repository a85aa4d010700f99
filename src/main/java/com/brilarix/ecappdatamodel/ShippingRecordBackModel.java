/*
 * Holds one tracking step with its date as a double, a status name and a remark; a missing date
 * gives NaN from optDouble.
 */
package com.brilarix.ecappdatamodel;

import com.brilarix.ecapphelper.AppHelper;

import org.json.JSONObject;

public class ShippingRecordBackModel {
	public double DateTime;
	public String StatusName;
	public String Remark;

	public void loadWithJson(JSONObject json) {
		DateTime = json.optDouble("date");
		StatusName = AppHelper.computeString(json.optString("status_name"));
		Remark = AppHelper.computeString(json.optString("remark"));
	}
}
