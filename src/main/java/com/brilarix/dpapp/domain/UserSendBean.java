package com.brilarix.dpapp.domain;

import java.io.Serializable;

/**
 * 我的常用寄件地址bean
 * 
 * 
 */
public class UserSendBean implements Serializable {

	/** 是否被默认 */
	public boolean is_default;
	/** 常用寄件地址姓名 */
	public String real_name;
	/** 手机号 */
	public String mobile_phone;
	/** 省/直辖市/自治区/国家 */
	public String departure_area_code;
	/** 省/直辖市/自治区/国家 */
	public String departure_area_name;
	/** 市/州/省直辖县/区 */
	public String poster_area_code;
	/** 市/州/省直辖县/区 */
	public String poster_area_name;
	/** 网点编码 */
	public String departure_branch_code;
	/** 网点编码 */
	public String departure_branch_name;
	/** 寄件地址 */
	public String poster_address;
	/** 地址ID */
	public String item_id;

}
