// Stand-in for the Baidu push SDK: base class of the app's push receiver (the manifest receiver for
// ACTION). PushManager's broadcasts name the callback in the extra "method" and carry its arguments.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Turns a broadcast into one callback, chosen by the "method" extra; this stub never calls
 * onSetTags, onDelTags or onListTags, through which the Baidu SDK reports tag requests.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
	static final String ACTION = "com.baidu.android.pushservice.action.RECEIVE";

	@Override
	public void onReceive(Context context, Intent intent) {
		String method = intent.getStringExtra("method");
		int errorCode = intent.getIntExtra("errorCode", 0);
		if ("onBind".equals(method)) {
			onBind(context, errorCode, intent.getStringExtra("appid"), intent.getStringExtra("userId"),
					intent.getStringExtra("channelId"), intent.getStringExtra("requestId"));
		} else if ("onUnbind".equals(method)) {
			onUnbind(context, errorCode, intent.getStringExtra("requestId"));
		} else if ("onMessage".equals(method)) {
			onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("customContentString"));
		} else if ("onNotificationClicked".equals(method)) {
			onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
					intent.getStringExtra("customContentString"));
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);
}
