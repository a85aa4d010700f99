/*
 * Receives push-service callbacks. Only a successful bind stores state: it writes userId and
 * channelId to shared preferences through CommonTool. onMessage writes the message only to the
 * log. The notification, unbind and tag callbacks are empty.
 */
package com.brilarix.dpapp.control.push;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.brilarix.dpapp.tool.CommonTool;
import com.brilarix.dpapp.tool.util.LogUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 百度推送消息接收：onBind保存userId、channelId，登录时作为regid（userId|channelId）上传
 */
public class MyPushMessageReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		LogUtil.logMsg("push", "onBind errorCode=" + errorCode);
		// On a failed bind nothing is written, so values saved by an earlier bind stay as they
		// were.
		if (errorCode == 0) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("userId", userId);
			param.put("channelId", channelId);
			// Both keys are written in one call from the map.
			CommonTool.setSharePreference(context, param);
		}
	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		// The message text goes only to the log and is never shown to the user.
		LogUtil.logMsg("push", "onMessage message=" + message);
	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
	}

	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
	}
}
