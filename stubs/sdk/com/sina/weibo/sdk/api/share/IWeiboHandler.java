// Stand-in for the Sina Weibo SDK: receives Weibo's answer to a share.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse response);
	}
}
