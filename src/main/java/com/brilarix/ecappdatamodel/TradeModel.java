/*
 * Holds one credits transaction read from JSON. Text fields pass through AppHelper.computeString,
 * the date is a double and the credit count an int, defaulting to NaN and 0 when absent.
 */
package com.brilarix.ecappdatamodel;

import com.brilarix.ecapphelper.AppHelper;

import org.json.JSONObject;

public class TradeModel {
	public String ItemId;
	public String OwnerUid;
	public double OccurredDate;
	public int CreditsCount;
	public String Remark;

	public void loadWithJson(JSONObject json) {
		ItemId = AppHelper.computeString(json.optString("item_id"));
		OwnerUid = AppHelper.computeString(json.optString("owner_uid"));
		OccurredDate = json.optDouble("occurred_date");
		CreditsCount = json.optInt("credits_count");
		Remark = AppHelper.computeString(json.optString("remark"));
	}
}
