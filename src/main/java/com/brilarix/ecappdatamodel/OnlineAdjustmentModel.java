/*
 * Holds one online loss-assessment record: status and waybill number as strings, and the assessed
 * amount and date as doubles that are NaN when their keys are missing.
 */
package com.brilarix.ecappdatamodel;

import org.json.JSONObject;

/**
 * 线上核损 数据模型
 *
 */
public class OnlineAdjustmentModel{

	/* 状态 */
	public String status;

	/* 运单号 */
	public String waybillNumber;

	/* 核损金额 */
	public double recompenseAmount;
	/* 核损日期 */
	public double recompenseDate;

	//Json加载Model内容
	public void loadWithJsonObject(JSONObject json){		
		this.status=json.optString("status");
		this.waybillNumber=json.optString("waybillNumber");
		this.recompenseAmount=json.optDouble("recompenseAmount");
		this.recompenseDate=json.optDouble("recompenseDate");		
	}	
}
