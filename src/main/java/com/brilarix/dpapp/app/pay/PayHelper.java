/*
 * Starts an Alipay or WeChat payment and records the payment kind in static fields that other code
 * reads. Alipay runs on a worker thread, and its parsed status and memo are posted to the page's
 * JS interface on the UI thread. WeChat only sends the request from here and sets payStatus to 0.
 */
package com.brilarix.dpapp.app.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.brilarix.dpapp.app.HomeMainActivity;
import com.brilarix.dpapp.app.page.JSInterface;
import com.brilarix.dpapp.app.pay.entity.AlipayResult;
import com.brilarix.dpapp.app.pay.entity.WXResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 调起支付宝或微信支付。支付宝的结果由这里回传页面；微信的结果在回到HomeMainActivity时
 * （onResume）回传：payStatus 0为已调起未收到结果，1为收到结果（resultCode），-1为已回传。
 */
public class PayHelper {

	/**
	 * Either ALI or WX, set by whichever payment started last.
	 */
	public static String payType;
	public static int payStatus = -1;
	public static String resultCode;

	public void aliPay(final Activity activity, final AlipayResult.Result result) {
		payType = "ALI";
		// PayTask会阻塞到支付结束，不能在界面线程里调用
		new Thread(new Runnable() {
			@Override
			public void run() {
				String answer = new PayTask(activity).pay(result.orderInfo);
				final String status = getValue(answer, "resultStatus");
				final String memo = getValue(answer, "memo");
				// The cast requires the caller to be a HomeMainActivity; any other Activity throws
				// a ClassCastException here.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((HomeMainActivity) activity).getJsInterface().aliPayCallback(JSInterface.JS_CALLBACK_SUCCESS, memo, status);
					}
				});
			}
		}).start();
	}

	public void wxPay(Activity activity, WXResult.Result result) {
		payType = "WX";
		payStatus = 0;
		// The app id supplied by the page is used to create the API, to register it and to fill
		// the request.
		IWXAPI api = WXAPIFactory.createWXAPI(activity, result.appid);
		api.registerApp(result.appid);
		PayReq req = new PayReq();
		req.appId = result.appid;
		req.partnerId = result.partnerid;
		req.prepayId = result.prepayid;
		req.packageValue = result.packageValue;
		req.nonceStr = result.noncestr;
		req.timeStamp = result.timestamp;
		req.sign = result.sign;
		api.sendReq(req);
	}

	/**
	 * 从"resultStatus={6001};memo={用户取消};result={}"中取key的值
	 */
	private static String getValue(String answer, String key) {
		// Splits the answer on semicolons and takes the first part that starts with key={; if no
		// part matches, the result is an empty string.
		for (String item : answer.split(";")) {
			if (item.startsWith(key + "={")) {
				// key.length() + 2 skips the key together with = and {, and the value ends at the
				// part's last }.
				return item.substring(key.length() + 2, item.lastIndexOf("}"));
			}
		}
		return "";
	}
}
