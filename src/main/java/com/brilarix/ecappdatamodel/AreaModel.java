/*
 * Holds one area's code and name, copied from a JSON object; CityModel builds a list of these from
 * its "areas" array.
 */
package com.brilarix.ecappdatamodel;

import com.brilarix.ecapphelper.AppHelper;

import org.json.JSONObject;

public class AreaModel {
	/**区域代码*/
	public String AreaCode;
	/**区域名称*/
	public String AreaName;
	
	/**区域数据模型加载Json*/
	public void loadWithJson(JSONObject json){
		AreaCode=AppHelper.computeString(json.optString("area_code"));
		AreaName=AppHelper.computeString(json.optString("area_name"));
	}
}
