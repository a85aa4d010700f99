/*
 * Builds a city with its areas from JSON, creating one AreaModel per element of the "areas" array
 * and appending it to AreaList.
 */
package com.brilarix.ecappdatamodel;

import com.brilarix.ecapphelper.AppHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityModel {
	/**城市代码*/
	public String CityCode;
	/**城市名称*/
	public String CityName;
	/**区域数据*/
	public ArrayList<AreaModel> AreaList=new ArrayList<AreaModel>();
	
	/**城市数据加载Json模型*/
	public void loadWithJson(JSONObject json){
		CityCode=AppHelper.computeString(json.optString("city_code"));
		CityName=AppHelper.computeString(json.optString("city_name"));
		JSONArray ja=json.optJSONArray("areas");
		// Entries are appended to the existing list, so loading the same object twice doubles
		// AreaList.
		for(int i=0;i<ja.length();i++){
			AreaModel model=new AreaModel();
			model.loadWithJson(ja.optJSONObject(i));
			AreaList.add(model);
		}
	}
	
	
}
