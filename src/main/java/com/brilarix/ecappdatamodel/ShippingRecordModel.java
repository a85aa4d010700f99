/*
 * Holds one tracking step plus the GPS points attached to it, which loadWithJson parses from a
 * gps_record array.
 */
package com.brilarix.ecappdatamodel;

import com.brilarix.ecapphelper.AppHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShippingRecordModel {
	public double DateTime;
	public String StatusName = "";
	public String Remark = "";
	public ArrayList<GPSRecordModel> gpsRecords;

	public void loadWithJson(JSONObject json) {
		DateTime = json.optDouble("date");
		StatusName = AppHelper.computeString(json.optString("status_name"));
		Remark = AppHelper.computeString(json.optString("remark"));

		// A fresh list is made on every load, so records never accumulate, and a missing or empty
		// gps_record array leaves the list empty rather than null.
		gpsRecords = new ArrayList<GPSRecordModel>();
		JSONArray ja = json.optJSONArray("gps_record");
		if (ja != null && ja.length() > 0) {
			for (int i = 0; i < ja.length(); i++) {
				GPSRecordModel grm = new GPSRecordModel();
				grm.loadWithJson(ja.optJSONObject(i));
				gpsRecords.add(grm);

			}
		}

	}
}
