// Stand-in for the Sina Weibo SDK: the app's link to Weibo (see WeiboShareSDK).
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {

	boolean isWeiboAppInstalled();

	boolean registerApp();

	boolean sendRequest(SendMessageToWeiboRequest request);
}
