/*
 * Holds the details of one waybill as parsed data: sender and consignee, departure and receiving
 * branches, charges, signing state and out-of-area courier assignments. Charges are BigDecimal and
 * flags are boxed Boolean, so any of them can be null when not filled, unlike the primitive pieces
 * and refund. The type has no behavior besides parseJson, so all reading and writing goes through
 * the public fields. parseJson builds a list of these records from a JSON array string through
 * JsonUtil and a Gson TypeToken.
 */
package com.brilarix.dpapp.domain;

import com.brilarix.dpapp.tool.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;

public class ZiMuDetail implements Serializable{
	//返回数据
	
	//订单号
	public String number;
	public String orderNumber;
	//发件母件
	public String departure;
	//收件母件
	public String destination;
	//发件人姓名
	public String sender;
	//发件人电话
	public String senderPhone;
	public String senderMobile;
	//发文网点信息
	public String departureDeptName;
	//	发文网点编号
	public String departureDeptNumber;
	//	发文网点地址
	public String departureDeptAddr;
	//	发文网点电话
	public String departureDeptPhone;
	//	发文网点传真
	public String departureDeptFax;
	//发件人地址
	public String senderAddress;
	public String senderAddressNote;
	//货物名称
	public String goodName;
	//派件联系人
	public String consignee;
	//收件人电话
	public String consigneePhone;
	public String consigneeMobile;
	//收文部门名称
	public String receiveDeptName;
	//收文部门编号
	public String receiveDeptNumber;
	//收件人地址
	public String consigneeAddress;
	public String consigneeAddressNote;
	//运单状态
	public String orderState;
	//包装描述
	public String packing;
	//签收状态
	public Boolean isSigned;
	//签收时间
	public String signedDesc;
	//收货网点信息
	public String ladingStationName;
	//收货网点编号
	public String ladingStationNumber;
	//收货网点地址
	public String ladingStationAddr;
	//收货网点电话
	public String ladingStationPhone;
	//收货网点传真
	public String ladingStationFax;
	//发件人编码
	public String senderNumber;
	//	收件人编码
	public String consigneeNumber;
	//是否时效内完成，false-逾期完成
	public Boolean isNormalSigned;
	//保价费用
		public BigDecimal insurance;
	//交货方式
		public String deliveryType;
	//代收货款费
		public BigDecimal laborRebate;
	//代到付款
		public BigDecimal arriveCharge;
	//付款方式
		public String payment;
	//上门提货费用
		public BigDecimal consignCharge;
	//保价金额
		public BigDecimal insuranceValue;
	//送货费用
		public BigDecimal deliveryCharge;
	//是否特殊签收为清仓签收
		public String isClear;
	//签收返单费用
		public BigDecimal signBackCharge;
	//配货部门
		public String stowageDept;
	//其它费用
		public BigDecimal otherPayment;
	//签收返单方式
		public String signBillBackWay;
	//上门提货费用
		public BigDecimal pickCharge;
	//签收返单类型
		public String signBackType;
	//预付
		public BigDecimal preCharge;
	//代发车费
		public BigDecimal publishCharge;
	//合计
		public BigDecimal totalCharge;
	//返单情况说明
		public String tranDesc;
	//中转情况
		public String transNotice;
	//发件人城市
		public String senderCityName;
	//发件人城市编码
		public String senderCityCode;
	//收件人城市
		public String consigneeCityName;
	//收件人城市编码
		public String consigneeCityCode;
	//收派处理类型
		public String tranType;
	//委托退款转账金额
		public BigDecimal refundFee;
	//是否上门提货
		public Boolean isDoorToDoorPick;
	//运单类型
		public String waybillType;
	//运输 性质
		public String tranProperty;
	//签收返单代码
		public String signRecorderId;
	//退款的运单号需要记录退款方式
	 	public String refundType;
	//退款运单代办点的关联运单号
		public double refund;
	//超区信息client
		public String exDestinationCourierName;
		/**
		 * Destination-side out-of-area courier, department and region names and numbers, each kept
		 * as a string; the standard numbers sit beside the plain ones.
		 */
		public String exDestinationCourierNumber;
		public String exDestinationDeptName;
		public String exDestinationDeptNumber;
		public String exDestinationDeptStandardNumber;
		public String exDestinationRegionName;
		public String exDestinationRegionNubmer;
		public String exDestinationRegionStandardNubmer;
	//超区发件信息
		public String exDepartureCourierName;
		/**
		 * Departure-side counterparts of the destination out-of-area fields above, in the same
		 * order.
		 */
		public String exDepartureCourierNumber;
		public String exDepartureDeptName;
		public String exDepartureDeptNumber;
		public String exDepartureDeptStandardNumber;
		public String exDepartureRegionName;
		public String exDepartureRegionNubmer;
		public String exDepartureRegionStandardNubmer;
	//发送信息
		public String smsNoticeResult;
		
		/**
		 * Weight and cubage are boxed Float and may be null, while pieces is a primitive int that
		 * reads 0 when unset.
		 */
		public Float weight;
		public Float cubage;
		public int pieces;
		
		/**
		 * Province name and code pairs for sender and consignee, next to the city pairs declared
		 * above.
		 */
		public String senderProvinceName;
		public String senderProvinceCode;
		public String consigneeProvinceName;
		public String consigneeProvinceCode;
		
		public static ArrayList<ZiMuDetail> parseJson(String json) {
			// The anonymous TypeToken subclass keeps the ArrayList<ZiMuDetail> element type past
			// erasure, so the parser is told to build ZiMuDetail items.
			Type type = new TypeToken<ArrayList<ZiMuDetail>>(){}.getType();  
			// The cast is unchecked: a result of another type fails here with ClassCastException,
			// and a null result is returned as is.
			return (ArrayList<ZiMuDetail>) JsonUtil.paraseObject(json, type);
		}
}
