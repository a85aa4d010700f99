/*
 * Models an order draft made of a poster, a receiver and cargo, payment and service options. The
 * constructor creates the Poster and Receiver objects that loadWithDraftJson then fills in place,
 * so the loader relies on that constructor having run. Text goes through AppHelper.computeString,
 * and numeric values are read as strings and converted by AppHelper.computeNumber.
 */
package com.brilarix.ecappdatamodel;

import com.brilarix.ecapphelper.AppHelper;

import org.json.JSONObject;

public class OrderModel {	
	/**发件人*/
	public PosterModel Poster;
	/**收件人*/
	public ReceiverModel Receiver;
	/**货物名称*/
	public String CargoName;
	/**货物重量*/
	public double CargoWeight;
	/**货物体积*/
	public double CargoVolume;
	/**货物数量*/
	public int CargoQuantity;
	/**建单时间*/
	public double CreateDate;
	/**货物包装*/
	public String CargoPackage;
	/**运输类型*/
	public int ShippingType;
	/**送货方式*/
	public int DeliverType;
	/**付款方式*/
	public int PaymentType;
	/**签单返回*/
	public int SignType;
	/**是否有自提货*/
	public boolean IsSelfTake;
	/**代收货款类型*/
	public int DelegateType; 
	/**代收金额*/
	public double DelegateAmount;
	/**保价金额*/
	public double InsuranceAmount;
	/**优惠券代码*/
	public String CouponCode;
	/**备注*/
	public String Remark;
	/**草稿ID*/
	public String ItemId;
	/**运单号*/
	public String OrderNumber;
	
	public OrderModel(){
		Poster=new PosterModel();
		Receiver=new ReceiverModel();
	}
	public void loadWithDraftJson(JSONObject json){
		Poster.RealName=AppHelper.computeString(json.optString("poster_name"));
		Poster.MobilePhone=AppHelper.computeString(json.optString("poster_mobile_phone"));
		Poster.Telephone=AppHelper.computeString(json.optString("poster_telephone"));
		Poster.PosterAreaCode=AppHelper.computeString(json.optString("poster_area_code"));
		Poster.PosterAreaName=AppHelper.computeString(json.optString("poster_area_name"));
		Poster.DepartureBranchCode=AppHelper.computeString(json.optString("departure_branch_code"));
		Poster.DepartureBranchName=AppHelper.computeString(json.optString("departure_branch_name"));
		Poster.PosterAddress=AppHelper.computeString(json.optString("poster_address"));
		// When AppHelper.isNullOrEmpty reports no area name and the address holds a comma, the
		// text before the first comma becomes the area name and the rest stays as the address:
		// "AreaX,Street 1" gives area "AreaX" and address "Street 1".
		if(AppHelper.isNullOrEmpty(Poster.PosterAreaName)&&Poster.PosterAddress.contains(",")){
			// The area name is cut out before PosterAddress is shortened, because both substrings
			// are taken from the original address.
			Poster.PosterAreaName=Poster.PosterAddress.substring(0,Poster.PosterAddress.indexOf(","));
			Poster.PosterAddress=Poster.PosterAddress.substring(Poster.PosterAddress.indexOf(",")+1);
		}		
		Receiver.RealName=AppHelper.computeString(json.optString("receiver_name"));
		Receiver.MobilePhone=AppHelper.computeString(json.optString("receiver_mobile_phone"));
		Receiver.Telephone=AppHelper.computeString(json.optString("receiver_telephone"));
		Receiver.ReceiverAreaCode=AppHelper.computeString(json.optString("receiver_area_code"));
		Receiver.ReceiverAreaName=AppHelper.computeString(json.optString("receiver_area_name"));
		Receiver.ReceiverAddress=AppHelper.computeString(json.optString("receiver_address"));
		// Receiver addresses use the same first-comma split as the poster's.
		if(AppHelper.isNullOrEmpty(Receiver.ReceiverAreaName)&&Receiver.ReceiverAddress.contains(",")){
			Receiver.ReceiverAreaName=Receiver.ReceiverAddress.substring(0,Receiver.ReceiverAddress.indexOf(","));
			Receiver.ReceiverAddress=Receiver.ReceiverAddress.substring(Receiver.ReceiverAddress.indexOf(",")+1);
		}		
		CargoName=AppHelper.computeString(json.optString("cargo_name"));
		CargoWeight=AppHelper.computeNumber(json.optString("cargo_weight"));
		CargoVolume=AppHelper.computeNumber(json.optString("cargo_volume"));
		// Casting the double from computeNumber to int drops the fraction, so 3.7 becomes 3; the
		// same holds for every int field below.
		CargoQuantity=(int)AppHelper.computeNumber(json.optString("cargo_quantity"));
		CreateDate=AppHelper.computeNumber(json.optString("create_date"));
		CargoPackage=AppHelper.computeString(json.optString("cargo_package"));
		ShippingType=(int)AppHelper.computeNumber(json.optString("shipping_type"));
		DeliverType=(int)AppHelper.computeNumber(json.optString("delievery_type"));
		PaymentType=(int)AppHelper.computeNumber(json.optString("payment_type"));
		SignType=(int)AppHelper.computeNumber(json.optString("sign_type"));
		// optBoolean gives false when "is_self_take" is missing; org.json also accepts the strings
		// "true" and "false".
		IsSelfTake=json.optBoolean("is_self_take");
		DelegateType=(int)AppHelper.computeNumber(json.optString("delegate_type"));
		DelegateAmount=AppHelper.computeNumber(json.optString("delegate_amount"));
		InsuranceAmount=AppHelper.computeNumber(json.optString("insurance_amount"));
		CouponCode=AppHelper.computeString(json.optString("coupon_code"));
		Remark=AppHelper.computeString(json.optString("remark"));
		// OrderNumber is not set by this loader and keeps its previous value.
		ItemId=AppHelper.computeString(json.optString("item_id"));
	}
	
}
