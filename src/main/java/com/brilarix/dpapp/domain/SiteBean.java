/*
 * Serializable service point with code, name, contacts, address, business and area, plus double
 * coordinates and distance; parseJson turns a JSON array into a list of these beans.
 */
package com.brilarix.dpapp.domain;

import com.brilarix.dpapp.tool.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 网点对象
 *
 */
@SuppressWarnings("serial")
public class SiteBean implements Serializable {
	/*** 网点代码*/
	public String branch_code;
	/*** 名称*/
	public String name;
	/*** 电话号码*/
	public String telephone;
	/*** 联系人手机*/
	public String mobile_phone;
	/*** 地址*/
	public String location_address;
	/** 业务职能*/
	public String business;
	/*** 经度*/
	public double location_longitude;
	/*** 纬度*/
	public double location_latitude;
	/*** 所属区域*/
	public String area_code;
	/*** 距离车站*/
	public double distance;
	

	/**
	 * A TypeToken keeps ArrayList<SiteBean> at runtime, since a plain class literal would lose the
	 * element type; JsonUtil's result is cast unchecked.
	 */
	public static ArrayList<SiteBean> parseJson(String jsonStr) {
		Type type = new TypeToken<ArrayList<SiteBean>>() {
		}.getType();
		return (ArrayList<SiteBean>) JsonUtil.paraseObject(jsonStr, type);
	}
}
