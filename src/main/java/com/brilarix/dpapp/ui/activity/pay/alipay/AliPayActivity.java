/*
 * Starts an Alipay payment as soon as the page opens. It builds an order string from the
 * waybillNum and unWriteAmount extras and runs PayTask.pay on a worker thread. The result string
 * comes back through mHandler on the main thread, which sets PayActivity.alipayFlag and closes the
 * page.
 */
package com.brilarix.dpapp.ui.activity.pay.alipay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.activity.pay.PayActivity;

/**
 * 支付宝支付：结果写入PayActivity.alipayFlag（1成功 2失败）后关闭
 */
public class AliPayActivity extends BaseActivity {
	private static final int SDK_PAY_FLAG = 1;
	private String waybillNum;
	private String unWriteAmount;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SDK_PAY_FLAG) {
				// resultStatus为9000代表支付成功，6001为用户取消
				if ("9000".equals(getResultStatus((String) msg.obj))) {
					PayActivity.alipayFlag = 1;
				} else {
					PayActivity.alipayFlag = 2;
				}
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		waybillNum = getIntent().getStringExtra("waybillNum");
		unWriteAmount = getIntent().getStringExtra("unWriteAmount");
		pay();
	}

	private void pay() {
		final String payInfo = getOrderInfo();
		// PayTask.pay blocks until the Alipay flow ends, so it runs off the main thread and posts
		// its result to the handler instead of touching the UI.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(AliPayActivity.this);
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 订单信息：运单号+金额
	 */
	private String getOrderInfo() {
		// Each value is quoted and the pairs are joined with "&". Waybill "123" gives
		// out_trade_no="APP123", and unWriteAmount goes into total_fee as given.
		String orderInfo = "out_trade_no=\"APP" + waybillNum + "\"";
		orderInfo += "&subject=\"运单" + waybillNum + "\"";
		orderInfo += "&body=\"运单" + waybillNum + "\"";
		orderInfo += "&total_fee=\"" + unWriteAmount + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		return orderInfo;
	}

	/**
	 * 从"resultStatus={9000};memo={};result={}"中取resultStatus
	 */
	private String getResultStatus(String result) {
		if (result == null) {
			return null;
		}
		for (String item : result.split(";")) {
			if (item.startsWith("resultStatus=")) {
				// For "resultStatus={9000}" the prefix is cut to "{9000}" and the braces are
				// removed, giving "9000". A null result, or one without this item, returns null,
				// which the handler treats as failure.
				return item.substring("resultStatus=".length()).replace("{", "").replace("}", "");
			}
		}
		return null;
	}
}
