/*
 * Serializable city with its code, name and list of AreaBean entries; toString includes the areas
 * through each AreaBean's own toString.
 */
package com.brilarix.dpapp.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class CityBean implements Serializable {
	public String city_code;
	public String city_name;
	public ArrayList<AreaBean> areas;
	@Override
	public String toString() {
		return "CityBean [city_code=" + city_code + ", city_name=" + city_name + ", areas=" + areas + "]";
	}
	
}
