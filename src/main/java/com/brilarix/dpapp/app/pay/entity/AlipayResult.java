/*
 * Plain data holder; both Result fields start as empty strings rather than null.
 */
package com.brilarix.dpapp.app.pay.entity;

/**
 * 页面传来的支付宝支付参数。
 */
public class AlipayResult {

	/**
	 * orderInfo是服务器签好的支付宝订单串，交给PayTask；orderNo是页面的订单号，随支付结果返回。
	 */
	public static class Result {
		public String orderInfo = "";
		public String orderNo = "";
	}
}
