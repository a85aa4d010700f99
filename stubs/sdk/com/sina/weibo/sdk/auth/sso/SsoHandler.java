// Stand-in for the Sina Weibo SDK's sign-in. There is no Weibo: authorize completes, on the main looper,
// with the "uid" and "access_token" of the System properties "stub.social.uid" and "stub.social.token"
// (defaults "wb-uid-1", "wb-token-1").
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	public SsoHandler(Activity activity, WeiboAuth auth) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("uid", System.getProperty("stub.social.uid", "wb-uid-1"));
		values.putString("access_token", System.getProperty("stub.social.token", "wb-token-1"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
