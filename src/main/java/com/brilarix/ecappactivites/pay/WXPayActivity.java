/*
 * Builds a PayReq from the intent's extras, sets PayActivity.wxPayFlag to -1 to mean no result
 * yet, and sends the request; if the SDK does not send it, the screen closes at once. After a
 * send, each resume checks the flag: a value other than -1 means the result callback has run, so
 * the outcome goes into PayConfirmActivity.wixinPay and the screen closes, while -1 keeps it open.
 */
package com.brilarix.ecappactivites.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brilarix.dpapp.ui.activity.pay.PayActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：用服务器准备的参数调起微信；微信的结果由 wxapi.WXPayEntryActivity 写入
 * PayActivity.wxPayFlag（1 成功），回到本页后记入 PayConfirmActivity.wixinPay 并关闭
 */
public class WXPayActivity extends Activity {
	private boolean isPaying = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		IWXAPI api = WXAPIFactory.createWXAPI(this, intent.getStringExtra("appid"));
		// Registers the app id with WeChat before the request is sent.
		api.registerApp(intent.getStringExtra("appid"));
		PayReq req = new PayReq();
		req.appId = intent.getStringExtra("appid");
		req.partnerId = intent.getStringExtra("partnerid");
		req.prepayId = intent.getStringExtra("prepayid");
		req.packageValue = intent.getStringExtra("pkg");
		req.nonceStr = intent.getStringExtra("noncestr");
		req.timeStamp = intent.getStringExtra("timestamp");
		req.sign = intent.getStringExtra("sign");
		// Reset before sendReq so a result left by an earlier payment is not taken for this one.
		PayActivity.wxPayFlag = -1;
		isPaying = api.sendReq(req);
		if (!isPaying) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs straight after onCreate, when the flag is normally still -1 and the
		// screen stays.
		if (isPaying && PayActivity.wxPayFlag != -1) {
			PayConfirmActivity.wixinPay = PayActivity.wxPayFlag == 1;
			finish();
		}
	}
}
