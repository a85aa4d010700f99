package com.brilarix.dpapp.domain;

import java.io.Serializable;

/**
 * 优惠劵bean
 * 
 *
 */
public class UserCouponBean implements Serializable {
	/** 优惠劵code */
	public String code;
	/** 商品 */
	public String coucode;
	/** 下单人手机号 */
	public String phone;
	/** 寄件人名 */
	public String username;
	/** 优惠劵值 */
	public String fee;
	/** 订单号 */
	public String fid;
	/** poiid */
	public String ordersource;
	/** 寄件人手机号 */
	public String name;
	/** 优惠劵标题 */
	public String couponName;
	/** 使用金额限制 */
	public String requestfee;
	/** 失效时间 */
	public long enddate;
	/** 优惠劵类型 */
	public String type;
	/** 状态 */
	public String status;
	/** 获得时间 */
	public long getdate;
	/** 规则 */
	public String rule;
	/** 开始时间 */
	public long startdate;
	/**是否即将过期*/
	public boolean will_expired;
	/**
	 * Day counts stored beside the will_expired flag. Nothing here derives them from startdate or
	 * enddate, so they stay 0 until set.
	 */
	public int will_expired_days;
	public int will_used_days;
}
