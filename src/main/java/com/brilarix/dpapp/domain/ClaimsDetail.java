/*
 * Holds one claim's detail as parsed from server JSON, including payment account fields and the
 * list of ClaimsStatus progress steps. parseJson turns a JSON array string into a list of these
 * through JsonUtil.
 */
package com.brilarix.dpapp.domain;

import com.brilarix.dpapp.tool.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 *索赔详情实体类
 */
public class ClaimsDetail {

	/** 申请部门ID */
	public String applyDeptId;
	/** 运单号 */
	public String waybillNumber;
	/** 理赔金额 */
	public int recompenseAmout;
	/** 收款账号	 */
	public String account;
	/** 银行名称	 */
	public String bankName;
	/** 银行分行	 */
	public String branchName;
	/** 开户名称	 */
	public String openName;
	/** 审理人员	 */
	public String managerName;
	/**审理人员电话**/
	public String managerTelphone;
	/** 索赔状态 */
	public ArrayList<ClaimsStatus> preStatusDate;
	/**
	 * 解析Json
	 * 
	 * @param jsonStr
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<ClaimsDetail> parseJson(String jsonStr) {
		// The anonymous TypeToken subclass carries the full generic type, so Gson builds
		// ClaimsDetail elements rather than generic maps.
		return (ArrayList<ClaimsDetail>) JsonUtil.paraseObject(jsonStr, new TypeToken<ArrayList<ClaimsDetail>>() {
		}.getType());
	}
}
