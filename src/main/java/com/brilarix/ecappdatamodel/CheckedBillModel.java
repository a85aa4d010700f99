/*
 * Holds one reconciled bill record copied field by field from a JSON object whose keys match the
 * field names.
 */
package com.brilarix.ecappdatamodel;

import org.json.JSONObject;

public class CheckedBillModel {
	/**账单号*/
	public String order_no;
	/**运单号*/
	public String waybillNum;
	/**对账单号*/
	public String accountStatementDetailNo;
	/**对账时间*/
	public double accountDate;
	/**收货部门ID*/
	public String collectionDeptId;
	/**收货部门名称*/
	public String collectionDeptName;
	/**未核销金额*/
	public double unWriteoffAmount;
	/**支付方式*/
	public String payType;
	/**客户ID*/
	public String customerId;
	
	//加载
	public void loadWithJson(JSONObject json){
		// Text values skip AppHelper.computeString and are stored straight from optString, which
		// returns an empty string for a missing key.
		this.order_no=json.optString("order_no");
		this.waybillNum=json.optString("waybillNum");
		this.accountStatementDetailNo=json.optString("accountStatementDetailNo");
		// accountDate and unWriteoffAmount become NaN when their keys are missing.
		this.accountDate=json.optDouble("accountDate");
		this.collectionDeptId=json.optString("collectionDeptId");
		this.collectionDeptName=json.optString("collectionDeptName");
		this.unWriteoffAmount=json.optDouble("unWriteoffAmount");
		this.payType=json.optString("payType");
		this.customerId=json.optString("customerId");	
	}
}
