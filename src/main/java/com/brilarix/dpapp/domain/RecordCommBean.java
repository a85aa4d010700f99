package com.brilarix.dpapp.domain;

import java.io.Serializable;

/**
 * "发货记录/收货记录"里的运单对象
 */
@SuppressWarnings("serial")
public class RecordCommBean implements Serializable {

	public String waybillNum;// 运单号
	public String orderNum;// 订单号
	public String waybillType;// 运单类型
	public String shipperName;// 发货人姓名
	public String shipperMobile;// 发货人手机
	public String shippertel;// 发货人电话
	public String shipperAddress;// 发货人地址
	public String consigneeName;// 收货人姓名
	public String consigneeMobile;// 收货人手机
	public String consigneeAddress;// 收货人地址
	public String departureCityName;// 出发城市
	public String destinationCityName;// 到达城市
	public String wayBillState;// 运单状态
	public String paymentType;// 付款方式
	public String transportMode;// 运输方式
	public String isExpVitrualSales;// 是否散货运输
	public String isSalesDepartment;// 是否为空白部门
	public String goodsName;// 货物名称
	public String packing;// 包装
	public String deliveryMode;// 送货方式
	public String returnBillType;// 签收单
	public long sendDate;// 发货时间（毫秒）
	public double refund;// 代收货款
	public double totalCharge;// 运费合计
	public Integer paymentStatus;// 支付状态
	public Integer pieces;// 件数
	public Double weight;// 重量
	public Double cubage;// 体积
	public Double insurance;// 保价
}
