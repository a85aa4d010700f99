// Stand-in for the Sina Weibo SDK: the app's Weibo key and callback address for sign-in.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
