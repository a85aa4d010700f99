/*
 * Holds one claim application record as parsed from a server JSON array. It is Serializable so a
 * record can travel as an Intent extra, which is how ClaimsRecordAdapter hands it to the edit
 * screen.
 */
package com.brilarix.dpapp.domain;

import com.brilarix.dpapp.tool.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *索赔记录实体类
 */
public class ClaimsRecord implements Serializable{

	/** 理赔编号 */
	public String recompenseNumber;
	/** 理赔金额 */
	public String recompenseAmout;
	/** 理赔状态 */
	public String status;
	/** 运单号 */
	public String waybillNumber;
	/** 收款账号	 */
	public String account;
	/** 银行名称	 */
	public String bankName;
	/** 银行代码	 */
	public String bankCode;
	/** 开户名称	 */
	public String openName;
	/** 银行分行	 */
	public String branchName;
	/** 分行代码	 */
	public String branchCode;
	/** 创建时间	 */
	public long startTime;
	
	/**
	 * 解析Json
	 * 
	 * @param jsonStr
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<ClaimsRecord> parseJson(String jsonStr) {
		// The TypeToken keeps the ArrayList<ClaimsRecord> element type for Gson, which makes the
		// unchecked cast hold.
		return (ArrayList<ClaimsRecord>) JsonUtil.paraseObject(jsonStr, new TypeToken<ArrayList<ClaimsRecord>>() {
		}.getType());
	}
}
