/*
 * Parses totals and a list of named component amounts from one JSON object. The list is reused
 * across loads: it is created on first use and cleared on later ones.
 */
package com.brilarix.ecappdatamodel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelfAnalysisModel {
	public ArrayList<ComponentModel> componentList;

	public int totalCount;
	public int totalAmount;

	public void loadWithJsonObject(JSONObject jo) {
		// A null object leaves all previous values, including the list, untouched. A missing
		// componentList array leaves an empty list.
		if (jo != null) {
			totalAmount = jo.optInt("total_amount");
			totalCount = jo.optInt("total_count");

			if (componentList == null)
				componentList = new ArrayList<ComponentModel>();
			else
				componentList.clear();

			JSONArray ja = jo.optJSONArray("componentList");
			for (int i = 0; ja != null && i < ja.length(); i++) {
				ComponentModel cm = new ComponentModel();
				cm.loadWithJsonObject(ja.optJSONObject(i));
				componentList.add(cm);
			}
		}
	}

	public class ComponentModel {
		public String componentName;
		public int amount;

		public void loadWithJsonObject(JSONObject jo) {
			componentName = jo.optString("component_name");
			amount = jo.optInt("amount");
		}
	}
}
