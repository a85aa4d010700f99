/*
 * Serializable item awaiting payment; amounts such as totalAmount, writeoffAmount and
 * unWriteoffAmount, and the dates, are all strings, so arithmetic needs parsing first.
 */
package com.brilarix.dpapp.domain;

import java.io.Serializable;

/**
 * 需付款项的数据对象
 *
 */
public class PayBean implements Serializable {
	public String collectionDeptId;
	public String collectionDeptName;
	public String accountStatementDetailNo;
	public String customerId;
	public String customerName;
	public String businessDate;
	public String accountDate;
	public String consignee;
	public String totalAmount;
	public String writeoffAmount;
	public String unWriteoffAmount;
	public String sendCity;
	public String receiveCity;
	public String cargoName;
	public String payType;
	public String waybillNum;
	public String arriveCity;
}
