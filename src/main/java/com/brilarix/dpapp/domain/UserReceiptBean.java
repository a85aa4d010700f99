package com.brilarix.dpapp.domain;

import java.io.Serializable;

/**
 * 我的常用收件地址bean
 * 
 *
 */
public class UserReceiptBean implements Serializable {

	/** 寄件地址姓名 */
	public String real_name;
	/** 电话 */
	public String telephone;
	/** 手机 */
	public String mobile_phone;
	/** 常用地址地址码 */
	public String receiver_area_code;
	/** 常用地址地址名 */
	public String receiver_area_name;
	/** 常用详细地址 */
	public String receiver_address;
	/** 地址ID */
	public String item_id;

}
