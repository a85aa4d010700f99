/*
 * One entry of an order's shipping_record list: a long date plus status name, remark and other
 * text.
 */
package com.brilarix.dpapp.domain;

import java.io.Serializable;

/**
 * 订单详情记录
 *
 */
@SuppressWarnings("serial")
public class OrderDetailRecordBean implements Serializable {
	public long date;
	public String other;
	public String status_name;
	public String remark;
}
