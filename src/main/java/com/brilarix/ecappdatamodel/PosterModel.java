/*
 * Holds one saved shipper address entry, filled by loadWithJson from snake_case JSON keys such as
 * real_name and poster_area_code. Each string goes through AppHelper.computeString, while
 * is_default is read directly as a boolean.
 */
package com.brilarix.ecappdatamodel;

import com.brilarix.ecapphelper.AppHelper;

import org.json.JSONObject;

/**
 * 常用寄货人地址Model
 *
 */
public class PosterModel {
    public String ItemId;
    public String RealName;
    public String MobilePhone;
    public String Telephone;
    public String PosterAreaCode;
    public String PosterAreaName;
    public String PosterAddress;
    /**
     * The departure area and branch codes and names are read independently of the poster address
     * fields; nothing here checks that they agree.
     */
    public String DepartureAreaCode;
    public String DepartureAreaName;
    public String DepartureBranchCode;
    public String DepartureBranchName;
    public boolean IsDefault;
    
    public void loadWithJson(JSONObject json){
    	ItemId = AppHelper.computeString(json.optString("item_id"));
    	RealName = AppHelper.computeString(json.optString("real_name"));
    	MobilePhone = AppHelper.computeString(json.optString("mobile_phone"));
    	Telephone = AppHelper.computeString(json.optString("telephone"));
    	PosterAreaCode = AppHelper.computeString(json.optString("poster_area_code"));
    	PosterAreaName = AppHelper.computeString(json.optString("poster_area_name"));
    	PosterAddress = AppHelper.computeString(json.optString("poster_address"));
    	DepartureAreaCode = AppHelper.computeString(json.optString("departure_area_code"));
    	DepartureAreaName = AppHelper.computeString(json.optString("departure_area_name"));
    	DepartureBranchCode = AppHelper.computeString(json.optString("departure_branch_code"));
    	DepartureBranchName = AppHelper.computeString(json.optString("departure_branch_name"));
    	// optBoolean returns false when is_default is missing, so an entry without the key counts
    	// as not default.
    	IsDefault = json.optBoolean("is_default");
    }
}
