/*
 * Flattens one bill-report JSON object into public fields in a single call to loadWithJsonObject,
 * with text values passed through AppHelper.computeString and counts and amounts read as ints.
 */
package com.brilarix.ecappdatamodel;

import com.brilarix.ecapphelper.AppHelper;

import org.json.JSONObject;

public class BillReportModel {
	/**发件人*/
	public String posterName;
	/**收件人*/
	public String receiverName;
	/**货物名称*/
	public String cargoName;
	/**运单号*/
	public String waybillNo;
	/**发货日期*/
	public String shippingDate;
	/**发件地*/
	public String senderCityName;
	/**收件地*/
	public String consigneeCityName;
	/**总金额*/
	public int totalAmount;	
	/**货物总数*/
	public int cargoCount;
	/**支付方式*/
	public String payType;
	/**运输类型*/
	public String transType;
	
	/**从JSONObejct加载*/
	public void loadWithJsonObject(JSONObject json){
		//获取(非)空字符串
		posterName=AppHelper.computeString(json.optString("poster_name"));
		receiverName=AppHelper.computeString(json.optString("receiver_name"));
		// Any receiver name containing the exact, case-sensitive text "APP" is blanked, so "APP客户"
		// becomes "" while "app客户" is kept.
		if(receiverName.contains("APP"))
		{
			receiverName="";
		}
		cargoName=AppHelper.computeString(json.optString("cargo_name"));
		waybillNo=AppHelper.computeString(json.optString("waybillNo"));
		shippingDate=AppHelper.computeString(json.optString("shipping_date"));
		senderCityName=AppHelper.computeString(json.optString("sender_city_name"));
		consigneeCityName=AppHelper.computeString(json.optString("consignee_city_name"));
		// optInt gives 0 for a missing key and truncates a fractional amount, so 12.9 is stored as
		// 12.
		totalAmount=json.optInt("total_amount");
		cargoCount=json.optInt("cargo_count");
		payType=AppHelper.computeString(json.optString("pay_type_name"));
		transType=AppHelper.computeString(json.optString("trans_type"));			
	}
}
