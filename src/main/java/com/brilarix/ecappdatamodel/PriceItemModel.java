/*
 * Holds one price option parsed by loadWithJson. The mode, price list and time texts go through
 * AppHelper.computeString, and the two amounts are read as doubles.
 */
package com.brilarix.ecappdatamodel;

import com.brilarix.ecapphelper.AppHelper;

import org.json.JSONObject;

/**
 * 图表化价格Model
 *
 */
public class PriceItemModel {
    /**运输方式**/
    public String ShippingMode;
    public String PriceList;
    public double ShippingPrice;
    /**时效**/
    public String DaysCost;
    public String TransCost;
    public double CountMoney;
    
    public void loadWithJson(JSONObject json){
    	ShippingMode = AppHelper.computeString(json.optString("shippingMode"));
    	PriceList = AppHelper.computeString(json.optString("priceList"));
    	// optDouble yields NaN when the key is missing or not numeric, and the same holds for
    	// CountMoney.
    	ShippingPrice = json.optDouble("shippingPrice");
    	DaysCost = AppHelper.computeString(json.optString("daysCost"));
    	TransCost = AppHelper.computeString(json.optString("transCost"));
    	CountMoney = json.optDouble("countMoney");
    }
}
