/*
 * Holds one GPS track entry, a numeric date (NaN when missing) and a remark, read from JSON.
 */
package com.brilarix.ecappdatamodel;

import org.json.JSONObject;

public class GPSRecordModel {
	/** 时间 */
	public double gpsDate;
	/** 备注 */
	public String gpsRemark;

	public void loadWithJson(JSONObject json) {
		gpsDate = json.optDouble("date");
		gpsRemark = json.optString("remark");
	}
}
