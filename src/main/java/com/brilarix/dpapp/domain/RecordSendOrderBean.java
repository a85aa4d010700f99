package com.brilarix.dpapp.domain;

import java.io.Serializable;

/**
 * "记录历史运单“页面的对象
 */
@SuppressWarnings("serial")
public class RecordSendOrderBean implements Serializable {

	public String orderNumber;// 订单号
	/**
	 * A boxed Integer, so it can hold null. A primitive int would default to 0.
	 */
	public Integer paymentStatus;// 订单状态 0未支付，1已支付(和以下几个字段都是订单的属性)
	public String orderStatus;// 订单处理状态
	public String shipperName;// 寄件人姓名
	public String contactAddress;// 寄件人地址
	public String contactCity;// 寄件人城市
	public String contactPhone;// 寄件人手机
	public String contactMobile;
	public String startStation;// 始发网点
	public String isSalesDepartment;// 是否为空白部门
	public String isReceiveGoods;// 是否上门取货
	public String transportMode;// 托运类型
	public String deliveryMode;// 提送方式
	public String goodsName;// 货物名称
	public String goodsNumber;// 件数
	public String packing;// 包装方式
	public String insuredAmount;// 投保金额
	public String totalWeight;// 货物总量
	public String totalVolume;// 货物总体积
	public String isExpVitrualSales;// 是否散货运输
	public String receiverCustName;// 收件人姓名
	public String receiverCustAddress;// 收件人地址
	public String receiverCustCity;// 收件人城市
	public String receiverCustPhone;// 收件人手机
	public String receiverCustMobile;// 收件人座机
	public String reciveLoanType;// 到付类型
	public String reviceMoneyAmount;// 到付金额
	public String paymentType;// 付款方式
	public String returnBillType;// 返单类型
	public String remark;// 备注
	public String orderResource;// 下单来源

	/**
	 * A primitive long, so it reads 0 when it was never set.
	 */
	public long createTime;

	public String waybillNumber;
	public String tab2;
	public String tab1;

}
