/*
 * Holds a received waybill summary read from one JSON object by loadWithJson. Text values pass
 * through AppHelper.computeString, and time and money values are read as doubles. paymentStatus
 * and the two flag texts default to 0 and N when their keys are empty.
 */
package com.brilarix.ecappdatamodel;

import com.brilarix.ecapphelper.AppHelper;

import org.json.JSONObject;

public class ReceivedWaybillModel {
	public double ReceivedTime;
	public String Departure;
	public String Destination;
	public String WaybillStatus;
	public String ShipperName;
	public String WaybillNo;
	public String DelegateType;
	public double DelegateAmount;
	public String PaymentType;
	public double TotalAmount;

	public String isExpVitrualSales = "";
	public String isSalesDepartment = "";

	public int paymentStatus;
	public String TransportMode = "";

	public void loadWithJson(JSONObject json) {
		// The predictArriveTime value is stored as ReceivedTime. optDouble gives NaN when it is
		// absent, as it does for refund and totalCharge below.
		ReceivedTime = json.optDouble("predictArriveTime");

		Departure = AppHelper.computeString(json.optString("departureCityName"));
		Destination = AppHelper.computeString(json.optString("destinationCityName"));
		WaybillStatus = AppHelper.computeString(json.optString("wayBillState"));
		ShipperName = AppHelper.computeString(json.optString("shipperName"));
		WaybillNo = AppHelper.computeString(json.optString("waybillNum"));

		DelegateType = AppHelper.computeString(json.optString("refundType"));
		DelegateAmount = json.optDouble("refund");

		PaymentType = AppHelper.computeString(json.optString("payWay"));
		TotalAmount = json.optDouble("totalCharge");

		TransportMode = AppHelper.computeString(json.optString("transportMode"));

		// An empty value gives 0, and a non-integer text makes Integer.parseInt throw
		// NumberFormatException.
		if(!AppHelper.computeString(json.optString("paymentStatus")).equals("")){
			paymentStatus =  Integer.parseInt(AppHelper.computeString(json.optString("paymentStatus")));
		}else{
			paymentStatus=0;
		}
		// Empty text becomes N.
		if(AppHelper.computeString(json.optString("isExpVitrualSales")).equals("")){
			isExpVitrualSales="N";
		}else {
			isExpVitrualSales = AppHelper.computeString(json.optString("isExpVitrualSales"));
		}
		if(AppHelper.computeString(json.optString("isSalesDepartment")).equals("")){
			isSalesDepartment="N";
		}else {
			isSalesDepartment = AppHelper.computeString(json.optString("isSalesDepartment"));
		}

	}
}
