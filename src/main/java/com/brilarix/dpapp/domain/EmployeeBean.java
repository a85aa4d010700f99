/*
 * Employee record built from JSON by parseJson through JsonUtil.
 */
package com.brilarix.dpapp.domain;

import android.graphics.Bitmap;

import com.brilarix.dpapp.tool.util.JsonUtil;

import java.io.Serializable;

/**
 * 员工
 *
 */
public class EmployeeBean implements Serializable {
	public String emp_id;
	public String name;
	public String mobile_phone;
	public String telephone;
	public String portrait;
	/**
	 * Being transient, the Bitmap is left out when the bean is serialized and must be set again
	 * after deserializing.
	 */
	public transient Bitmap portraitBitmap;
	public double average_rating;

	public static EmployeeBean parseJson(String jsonStr) {
		return (EmployeeBean) JsonUtil.paraseObject(jsonStr, EmployeeBean.class);
	}
}
