package com.brilarix.dpapp.domain;

import java.io.Serializable;

/**
 * 草稿zd
 * 说明：草稿对象
 */
public class UserDraftBean  implements Serializable {

	/** 物理上不限制空间的唯一主键编号。 */
	public String item_id;
	/** 货物名称*/
	public String cargo_name;
	/** 重量 */
	public String cargo_weight;
	/** 件数 */
	public String cargo_quantity;
	/** 体积 */
	public String cargo_volume;
	/** 包装及规格 */
	public String cargo_package;
	/** 代收货款 */
	public String delegate_amount;
	/** 保险费价值 */
	public String insurance_amount;
	/** 备注 */
	public String remark;
	/** 寄件人姓名 */
	public String poster_name;
	/** 寄件人手机 */
	public String poster_mobile_phone;
	/** 寄件人电话 */
	public String poster_telephone;
	/** 寄件人地址 */
	public String poster_address;
	/** 寄件人地址 */
	public String poster_area_code;
	/** 寄件人地址名 */
	public String poster_area_name;
	/** 收件人姓名 */
	public String receiver_name;
	/** 收件人手机 */
	public String receiver_mobile_phone;
	/** 收件人电话 */
	public String receiver_telephone;
	/** 收件人地址 */
	public String receiver_address;
	/** 收件人地址名 */
	public String receiver_area_name;
	/** 收件人地址 */
	public String receiver_area_code;
	/** 收件部门名 */
	public String departure_branch_name;
	/** 收件部门 */
	public String departure_branch_code;
	/** 寄件方式 零担:零担； 快递:快递； 定时达:定时达 */
	public String shipping_type;
	/** 寄件方式中文 */
	public String shipping_type_name;
	/** 支付方式 支付方式 ：是否到付等。 */
	public String payment_type;
	/** 支付方式 */
	public String payment_type_name;
	/** 签单返还: 不返还; 返还签单; 普通返还;  */
	public String sign_type;
	/** 签单返还: 不返还; 返还签单; 普通返还;  */
	public String sign_type_name;
	/** 投递方式: 自提; 送货上门 */
	public String delievery_type;
	/** 投递方式: 自提; 送货上门 */
	public String delievery_type_name;
	/** 是否需要纸质回单 */
	public String is_self_take;
	/** 委托书类型 :通用委托书 */
	public String delegate_type;
	/** 委托书类型 */
	public String delegate_type_name;
	/** 创建时间 */
	public String create_date;

}
