// Stand-in for the WeChat SDK: there is no WeChat, so a payment request is answered "cancelled by the
// user" (errCode -2), the way WeChat answers: by starting the app's <package>.wxapi.WXPayEntryActivity
// with the answer in the intent, which handleIntent hands to the activity's onResp. Other requests are
// answered done (errCode 0) to <package>.wxapi.WXEntryActivity; a sign-in's answer carries the openId and
// code of the System properties "stub.social.uid" and "stub.social.token" (defaults "wx-uid-1",
// "wx-code-1"). WeChat counts as installed.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_code";
	private static final String EXTRA_OPEN_ID = "_wxapi_baseresp_openid";
	/**
	 * Test-only: a test may set another errCode (e.g. 0) to follow the app's paid branch.
	 * The app never sets it; null answers "cancelled by the user".
	 */
	public static Integer testErrCode;

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent intent = req instanceof PayReq
						? new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
								.putExtra(EXTRA_ERR_CODE, testErrCode != null ? testErrCode : -2)
						: new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
								.putExtra(EXTRA_ERR_CODE, 0);
				if (req instanceof SendAuth.Req) {
					intent.putExtra(EXTRA_OPEN_ID, System.getProperty("stub.social.uid", "wx-uid-1"))
							.putExtra(EXTRA_AUTH_CODE, System.getProperty("stub.social.token", "wx-code-1"));
				}
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = intent.hasExtra(EXTRA_AUTH_CODE) ? new SendAuth.Resp() : new BaseResp();
				if (resp instanceof SendAuth.Resp) {
					((SendAuth.Resp) resp).code = intent.getStringExtra(EXTRA_AUTH_CODE);
					resp.openId = intent.getStringExtra(EXTRA_OPEN_ID);
				}
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
