/*
 * Fills a flat set of public fields describing a sent waybill from one JSON object. loadWithJson
 * reads each key, splits hyphen-joined region strings into province, city and area, and blanks
 * receiver values that match placeholder patterns. Flag-like text fields default to N and
 * paymentStatus to 0 when their keys are empty. Fields stay unset until loadWithJson runs, and the
 * contact region fields also stay unset if contactCity is empty.
 */
package com.brilarix.ecappdatamodel;

import com.baidu.android.common.logging.Log;
import com.brilarix.ecapphelper.AppHelper;

import org.json.JSONObject;

/**
 * 已寄运单视图Model
 *
 */
public class PostedWaybillModel {
    
    /**寄货人信息**/
    public String ShipperName;
    public String ContactMobile;
    public String ContactPhone;
    public String ContactProvince;
    public String ContactCity;
    public String ContactArea;
    public String ContactAddress;
    public String StartStation;
    
    /**收货人信息**/
    public String ReceiverCustName;
    public String ReceiverCustMobile;
    public String ReceiverCustPhone;
    public String ReceiverCustProvince;
    public String ReceiverCustCity;
    public String ReceiverCustArea;
    public String ReceiverCustAddress;
    
    /**基本信息**/
    public String GoodsName;
    public double TotalWeight;
    public double TotalVolume;
    public int GoodsNumber;
    public String Packing;
    public String TransportMode;
    public String DeliveryMode;
    public String PaymentType;
    public String ReturnBillType;
    
    /**投保信息**/
    public String Remark;
    public double InsuranceAmount;
    public boolean IsReceiveGoods;
    public String ReciveLoanType;
	public double ReciveMoneyAmount;

	/**运单信息**/
    public String OrderNumber;
    public String WaybillNumber;
    public double CreateDate;
    public String OrderResource;
    public String OrderStatus;
	public int paymentStatus;
	/**
	 * Starts empty, but loadWithJson replaces an empty value with N, so after loading it holds
	 * either N or the text the server sent.
	 */
	public String isExpVitrualSales="";
	public String isSalesDepartment="";
    
    public void loadWithJson(JSONObject json){
    	
    	ShipperName = AppHelper.computeString(json.optString("shipperName"));
    	ContactMobile = AppHelper.computeString(json.optString("contactMobile"));
    	ContactPhone = AppHelper.computeString(json.optString("shippertel"));
    	
    	// Only a non-empty contactCity touches the three contact region fields; otherwise they
    	// keep earlier values. For a value of A-B-C the parts go to province, city and area, and
    	// for A-B the area becomes empty. Java's split drops trailing empty parts, so A-- yields
    	// one part and both city and area become empty.
    	if(!AppHelper.isNullOrEmpty(json.optString("contactCity"))){
    		String[] strPosterCity = json.optString("contactCity").split("-");
	    	ContactProvince = strPosterCity.length > 0 ? strPosterCity[0] : "";
	    	ContactCity = strPosterCity.length > 1 ? strPosterCity[1] : "";
	    	ContactArea = strPosterCity.length > 2 ? strPosterCity[2] : "";
    	}
    	
    	StartStation = AppHelper.computeString(json.optString("startStation"));
    	ContactAddress = AppHelper.computeString(json.optString("contactAddress"));
    	
    	ReceiverCustName = AppHelper.computeString(json.optString("receiverCustName"));
    	//当返回收货人姓名中包含APP时，清空值
		if (ReceiverCustName.contains("APP")) {
			ReceiverCustName = "";
		}
    	ReceiverCustMobile = AppHelper.computeString(json.optString("receiverCustMobile"));
    	//当返回收货人手机号码与默认值相等时，清空值
        if(ReceiverCustMobile.equalsIgnoreCase("12345678901")) {
        	ReceiverCustMobile = "";
        }
    	ReceiverCustPhone = AppHelper.computeString(json.optString("receiverCustPhone"));
    	//当返回收货人电话号码与默认值相等时，清空值
        if(ReceiverCustPhone.equalsIgnoreCase("12345678901")) {
        	ReceiverCustPhone = "";
        }
        
        // Unlike the contact region, an empty or APP-marked receiver city sets all three receiver
        // region fields to empty strings instead of leaving them untouched.
        String city = json.optString("receiverCustCity");
        if(AppHelper.isNullOrEmpty(city) || city.contains("APP")) {
        	//如果收货人城市包含“APP”或为空，清空值
        	ReceiverCustProvince = "";
        	ReceiverCustCity = "";
        	ReceiverCustArea = "";
        } else {
        	//如果收货人城市不为空，获取收货人城市
        	String[] strReceiverCity = city.split("-");
        	ReceiverCustProvince = strReceiverCity.length > 0 ? strReceiverCity[0] : "";
	    	ReceiverCustCity = strReceiverCity.length > 1 ? strReceiverCity[1] : "";
	    	ReceiverCustArea = strReceiverCity.length > 2 ? strReceiverCity[2] : "";
        }
    	
    	ReceiverCustAddress = AppHelper.computeString(json.optString("receiverCustAddress"));
    	if(ReceiverCustAddress.contains("APP")){
    		ReceiverCustAddress="";
    	}
    	
    	GoodsName = AppHelper.computeString(json.optString("goodsName"));
    	TotalWeight =  AppHelper.computeNumber(json.optString("totalWeight"));
    	TotalVolume = AppHelper.computeNumber(json.optString("totalVolume"));
    	// The cast truncates toward zero, so a value of 3.7 becomes 3 goods.
    	GoodsNumber = (int) AppHelper.computeNumber(json.optString("goodsNumber"));
    	Packing = AppHelper.computeString(json.optString("packing"));
    	TransportMode = AppHelper.computeString(json.optString("transportMode"));
    	Log.e("trans", TransportMode);
    	DeliveryMode = AppHelper.computeString(json.optString("deliveryMode"));
    	PaymentType = AppHelper.computeString(json.optString("paymentType"));
    	ReturnBillType = AppHelper.computeString(json.optString("returnBillType"));
    	
    	// optBoolean yields false when the key is absent.
    	IsReceiveGoods = json.optBoolean("isReceiveGoods");
    	ReciveLoanType = AppHelper.computeString(json.optString("reciveLoanType"));
    	ReciveMoneyAmount = AppHelper.computeNumber(json.optString("reviceMoneyAmount"));

		InsuranceAmount = AppHelper.computeNumber(json.optString("insuredAmount"));
		
		Remark = AppHelper.computeString(json.optString("remark"));
		
		CreateDate = AppHelper.computeNumber(json.optString("createTime"));
		OrderNumber = AppHelper.computeString(json.optString("orderNumber"));
		WaybillNumber = AppHelper.computeString(json.optString("waybillNumber"));
		OrderResource = AppHelper.computeString(json.optString("orderResource"));
		OrderStatus = AppHelper.computeString(json.optString("orderStatus"));
		// PaymentType is assigned again from the same key, so this read is the value that remains
		// after loading.
		if(json.optString("paymentType") != null)
		    PaymentType = AppHelper.computeString(json.optString("paymentType"));

		// A non-empty paymentStatus must be an integer string: for example, 2 gives 2, while text
		// such as paid makes Integer.parseInt throw NumberFormatException out of loadWithJson. An
		// empty value gives 0.
		if(!AppHelper.computeString(json.optString("paymentStatus")).equals("")){
			paymentStatus =  Integer.parseInt(AppHelper.computeString(json.optString("paymentStatus")));
		}else{
			paymentStatus=0;
		}
		// Empty text becomes N; any other value is kept as sent.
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
