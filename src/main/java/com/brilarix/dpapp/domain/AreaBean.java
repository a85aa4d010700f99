/*
 * Serializable pair of area code and name; toString prints both fields in brackets.
 */
package com.brilarix.dpapp.domain;

import java.io.Serializable;

public class AreaBean implements Serializable {
	public String area_code;
	public String area_name;

	@Override
	public String toString() {
		return "AreaBean [area_code=" + area_code + ", area_name=" + area_name + "]";
	}
	
}
