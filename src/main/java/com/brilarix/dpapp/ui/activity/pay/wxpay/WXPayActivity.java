/*
 * Hands a WeChat payment request, built from the PayPrepareBean extra, to the WeChat app and then
 * waits for the result. If the request cannot be sent, PayActivity.wxPayFlag is set to 2 and the
 * page closes at once. Otherwise the page closes in onResume once the flag is no longer -1.
 */
package com.brilarix.dpapp.ui.activity.pay.wxpay;

import android.os.Bundle;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.PayPrepareBean;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.activity.pay.PayActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：调起微信，结果由wxapi.WXPayEntryActivity写入PayActivity.wxPayFlag（1成功 2失败），回到本页后关闭
 */
public class WXPayActivity extends BaseActivity {
	/** 已调起微信 */
	private boolean isPaying = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayPrepareBean payPrepareBean = (PayPrepareBean) getIntent().getSerializableExtra("payPrepareBean");
		IWXAPI api = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_appid));
		api.registerApp(getString(R.string.wechat_appid));
		PayReq req = new PayReq();
		req.appId = payPrepareBean.appid;
		req.partnerId = payPrepareBean.partnerid;
		req.prepayId = payPrepareBean.prepayid;
		req.packageValue = payPrepareBean.pkg;
		req.nonceStr = payPrepareBean.noncestr;
		req.timeStamp = payPrepareBean.timestamp;
		req.sign = payPrepareBean.sign;
		// A false return is treated as WeChat being unavailable.
		if (api.sendReq(req)) {
			isPaying = true;
		} else {
			showToast("请安装微信客户端！");
			PayActivity.wxPayFlag = 2;
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the page stays open while the flag is still
		// -1 and closes only once a result has been written.
		if (isPaying && PayActivity.wxPayFlag != -1) {
			finish();
		}
	}
}
