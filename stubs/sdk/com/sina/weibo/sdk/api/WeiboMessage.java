// Stand-in for the Sina Weibo SDK: a message to share.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public TextObject mediaObject;
}
