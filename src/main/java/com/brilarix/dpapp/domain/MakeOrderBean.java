/*
 * Request body for placing an order; every field is a String, including weights, volumes, counts
 * and amounts, so numbers must be turned into text before sending.
 */
package com.brilarix.dpapp.domain;

/**
 * 向服务器发送请求下单的json对象
 *
 */

public class MakeOrderBean {
	public String client;
	public String orderNumber;
	/**
	 * Weight and volume are text here, unlike OrderDetailBean where cargo weight and volume are
	 * floats.
	 */
	public String totalWeight;
	public String totalVolume;
	public String packing;
	public String goodsNumber;
	public String paymentType;      //结算方式
	public String goodsName;
	public String insuredAmount;
	public String receiverCustName;
	public String receiverCustAddress;
	public String receiverCustCity;
	public String receiverCustPhone;
	public String receiverCustMobile;
	public String shipperName;
	public String contactAddress;
	public String contactCity;
	public String contactPhone;
	public String contactMobile;
	public String deliveryMode;
	public String returnBillType;
	public String reviceMoneyAmount;
	public String remark;
	public String transportMode;
	public String startStation;
	public String reciveLoanType;
	public String regid;
	public String deliverMobile;
	public String userAddress;
	public String isReceiveGoods;
	public String channelCustid;
	public String couponNumber;
}
