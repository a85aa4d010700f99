/*
 * Holds an employee's profile and ratings, filled in two separate steps: loadWithJson reads
 * identity, contact, portrait and average rating, and loadRateWithJson reads the three detailed
 * ratings and the tag list. tags stays null until loadRateWithJson runs.
 */
package com.brilarix.ecappdatamodel;

import com.brilarix.ecapphelper.AppHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmployeeModel{
	/**员工工号*/
	public String EmpID;
	/**姓名*/
	public String Name;
	/**手机号码*/
	public String Telephone;
	/**头像地址*/
	public String Portrait;
	/**平均评分*/
	public double AverageRating;
	
	/**服务评分*/
	public double ServiceRating;
	/**态度评分*/
	public double AtitudeRating;
	/**专业评分*/
	public double ProfessionalRating;
	
	/**标签列表*/
	public ArrayList<TagModel> tags;
	
	/**加载基本资料*/
	public void loadWithJson(JSONObject json){
		EmpID=AppHelper.computeString(json.optString("emp_id"));
		Name=AppHelper.computeString(json.optString("name"));
		Telephone=AppHelper.computeString(json.optString("mobile_phone"));
		Portrait=AppHelper.computeString(json.optString("portrait"));
		AverageRating=json.optDouble("average_rating");
	}
	
	/**加载远程评星*/
	public void loadRateWithJson(JSONObject json){
		ServiceRating=json.optDouble("rate_service");
		AtitudeRating=json.optDouble("rate_atitude");
		ProfessionalRating=json.optDouble("rate_professional");
		// The list is replaced on every call, so repeated loads do not pile up tags, and a missing
		// or empty "tag_list" leaves an empty list rather than null.
		tags=new ArrayList<TagModel>();
		JSONArray ja=json.optJSONArray("tag_list");
		if(ja==null||(ja!=null&&ja.length()==0))
			return;
		for(int i=0;i<ja.length();i++){
			TagModel tm=new TagModel();
			tm.loadWithJson(ja.optJSONObject(i));
			tags.add(tm);
		}
		
	}
}
