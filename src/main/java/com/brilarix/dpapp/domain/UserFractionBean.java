package com.brilarix.dpapp.domain;

import java.io.Serializable;

/**
 * 积分 bean
 * */
public class UserFractionBean implements Serializable {

	/** 积分值 */
	public int credits_count;
	/** 备注 */
	public String remark;
	/** 日志 */
	public String ovner_uid;
	/** 日期 */
	public long occurred_date;
	/** 日期 */
	public String item_id;

}
