package com.brilarix.dpapp.domain;

import java.io.Serializable;

/**
 * 评价发送bean
 * 
 * */
public class UserCommentSendBean implements Serializable{
	/** 用户ID */
	public String userId;
	/** 运单号 */
	public String billNumber;
	/**
	 * Goes with billNumber; the type field below says which number the evaluation targets (0
	 * order, 1 waybill).
	 */
	public String orderNumber;
	/** 物理上不限制空间的唯一主键编号。 */
	public String itemId;
	/** 创建日期 */
	public String createDate;
	/** 修改日期 */
	public String modifyDate;
	/** 评价内容 */
	public String rateText;
	/** 评价日期 */
	public String rateDate;
	/** 评价服务 */
	public String rateService;
	/** 记录状态 */
	public String recordStatus;
	/** 员工ID */
	public String empId;
	/** 状态 */
	public int status;
	/** 0:订单 1:运单 */
	public int type;

}
