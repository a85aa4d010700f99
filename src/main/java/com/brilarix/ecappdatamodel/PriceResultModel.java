/*
 * Turns a JSON array into a list of PriceItemModel, one per element, in array order.
 */
package com.brilarix.ecappdatamodel;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 图表化价格Model
 *
 */
public class PriceResultModel {
    public ArrayList<PriceItemModel> priceList = new ArrayList<PriceItemModel>();
    
    public void loadWithJson(JSONArray json){
    	// Each element must be a JSON object; repeated calls append to priceList rather than
    	// replace it.
    	for(int i=0;i<json.length();i++){
    		PriceItemModel pim = new PriceItemModel();
    		pim.loadWithJson(json.optJSONObject(i));
    		priceList.add(pim);
    	}
    }
}
