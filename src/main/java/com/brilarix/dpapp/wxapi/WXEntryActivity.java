/*
 * Receives WeChat callbacks: the SDK reads the launching intent, or a later one, and calls onResp.
 * A successful authorization is stored in the shared Session, and the screen then closes on every
 * response.
 */
package com.brilarix.dpapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brilarix.dpapp.R;
import com.brilarix.ecapphelper.Session;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录、分享回调：登录成功时把 openid 和授权码（作为 access_token 交给服务器）放入 Session，
 * 由 ecapp 的 LoginActivity 在 onResume 取用
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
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
		// setIntent keeps getIntent in step with the newest delivery.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// errCode 0 is success; any other response, including a share result, only closes the
		// screen.
		if (resp instanceof SendAuth.Resp && resp.errCode == 0) {
			Session.getSession().put("openid", resp.openId);
			Session.getSession().put("access_token", ((SendAuth.Resp) resp).code);
		}
		finish();
	}
}
