// Stand-in for Tencent QQ Connect. There is no QQ: sign-in completes with the account id ("openid") and
// token ("access_token") of the System properties "stub.social.uid" and "stub.social.token" (defaults
// "qq-uid-1", "qq-token-1"); a share completes. Answers arrive on the main looper.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private boolean session;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return session;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		JSONObject values = new JSONObject();
		try {
			values.put("openid", System.getProperty("stub.social.uid", "qq-uid-1"));
			values.put("access_token", System.getProperty("stub.social.token", "qq-token-1"));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		session = true;
		complete(listener, values);
		return 0;
	}

	public void logout(Context context) {
		session = false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		complete(listener, new JSONObject());
	}

	private static void complete(final IUiListener listener, final Object values) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}
}
