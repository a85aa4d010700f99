package com.brilarix.dpapp.domain;

import java.io.Serializable;

/**
 * 支付渠道的对象
 *
 */
public class PayChannalBean implements Serializable {
	/**是否能使用*/
	public String enable;
	/**渠道名称*/
	public String channel_name;
	/**渠道代码*/
	public String channel_code;
}
