/*
 * Builds a province and its list of cities either from a JSON object or from a database row whose
 * tb_content column holds that JSON text.
 */
package com.brilarix.ecappdatamodel;

import android.database.Cursor;

import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.WebDataRequestHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProvinceModel {
	public String ProvinceCode;
	public String ProvinceName;

	public ArrayList<CityModel> CityList = new ArrayList<CityModel>();

	public void loadWithJson(JSONObject json) {
		ProvinceCode = AppHelper.computeString(json.optString("province_code"));
		ProvinceName = AppHelper.computeString(json.optString("province_name"));

		// The object must carry a citys array, because optJSONArray returns null when it is
		// absent. Cities are appended, so loading twice duplicates them.
		JSONArray ja = json.optJSONArray("citys");
		for (int i = 0; i < ja.length(); i++) {
			CityModel city = new CityModel();
			city.loadWithJson(ja.optJSONObject(i));
			CityList.add(city);
		}
	}

	public void loadWithDataRow(Cursor row) {
		// A null row leaves the model unchanged.
		if (row != null) {
			String content = row.getString(row.getColumnIndex("tb_content"));
			this.loadWithJson(WebDataRequestHelper.getJsonObject(content));
		}
	}
}
