/*
 * Takes the WeChat pay result and writes it into static fields read by other screens.
 * PayActivity.wxPayFlag is set on every response; the PayHelper fields only while
 * PayHelper.payStatus is still 0.
 */
package com.brilarix.dpapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.app.pay.PayHelper;
import com.brilarix.dpapp.ui.activity.pay.PayActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调：errCode 0 支付成功，-2 用户取消，其他为失败；结果交给原生支付页和H5页（PayHelper）
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_appid));
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Any nonzero errCode, cancelling included, becomes 2.
		PayActivity.wxPayFlag = resp.errCode == 0 ? 1 : 2;
		// Only the first result is kept: setting payStatus to 1 stops later responses from
		// overwriting resultCode.
		if (PayHelper.payStatus == 0) {
			// The raw errCode as text, e.g. "-2".
			PayHelper.resultCode = String.valueOf(resp.errCode);
			PayHelper.payStatus = 1;
		}
		finish();
	}
}
