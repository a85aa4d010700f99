/*
 * Payment preparation data for a chosen channel: shared fields first, then fields grouped under
 * the ali and wx comments, all strings.
 */
package com.brilarix.dpapp.domain;

import java.io.Serializable;

/**
 * 支付准备的对象
 * 
 * 
 */
public class PayPrepareBean implements Serializable {
	public String channel_code;
	public String channel_name;
	public String sign;
	public String receive_account;
	public String payment_record_id;
	// ali
	public String alipaya_ccount;
	// wx
	public String partnerid;
	public String prepayid;
	public String pkg; // package
	public String noncestr;
	public String timestamp;
	public String appid;
}
