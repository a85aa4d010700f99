/*
 * Serializable holder of public fields only: a title, icon and fine print, validity and
 * online/offline times as longs, an expiry flag, a message code and a credit cost.
 */
package com.brilarix.dpapp.domain;

import java.io.Serializable;

/**
 * 变更 bean
 * */
public class UserChangeBean implements Serializable {

	/** 明细标题 */
	public String title;
	/** 代码*/
	public String icon;
	/** 有效期*/
	public long valid_from;
	/** 失效期*/
	public long valid_to;
	/** 明细标题 */
	public String fine_print;
	
	public long online_date;
	public long offline_date;
	public boolean will_expired;
	public String message_code;
	public int credits_cost;

}
