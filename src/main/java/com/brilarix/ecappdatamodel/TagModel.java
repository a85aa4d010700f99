/*
 * Holds one tag's name, id, count and active flag, read directly from JSON with defaults of empty
 * text, 0 and false.
 */
package com.brilarix.ecappdatamodel;

import org.json.JSONObject;

public class TagModel {
	public int TotalCount;
	public String Name;
	public String TagId;
	public boolean IsActive;

	public void loadWithJson(JSONObject json) {
		Name = json.optString("tag_name");
		TagId = json.optString("tag_id");
		TotalCount = json.optInt("total_count");
		IsActive = json.optBoolean("is_active");
	}
}
