// Stand-in for the Sina Weibo SDK's share. Weibo counts as installed and takes every share request; its
// answer would come back through the app's handleWeiboResponse, which the app never calls.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean isWeiboAppInstalled() {
				return true;
			}

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean sendRequest(SendMessageToWeiboRequest request) {
				return true;
			}
		};
	}
}
