/*
 * Handles Baidu Frontia push callbacks. On a successful bind it joins the user id and channel id
 * into a registration id, saves it in AppConfig and posts it to the device registration endpoint
 * along with the logged-in user and the app version. The reply arrives on the handler, which, for
 * a valid response to request code 100, stores the returned "detail" object as the user profile. A
 * tapped notification opens FeedsBackActivity or MessageListActivity depending on the messageType
 * in its custom content. The tag and unbind callbacks are empty.
 */
package com.brilarix.ecapphelper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.brilarix.ecappactivites.profile.MessageListActivity;
import com.brilarix.ecappactivites.tools.FeedsBackActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。 一般来说： 
 * onBind是必须的，用来处理startWork返回值；
 * onMessage用来接收透传消息； 
 * onSetTags、onDelTags、onListTags是tag相关操作的回调； 
 * onNotificationClicked在通知被点击时回调； 
 * onUnbind是stopWork接口的返回值回调；
 */
public class MyPushMessageReceiver extends FrontiaPushMessageReceiver {
	public static final String TAG = MyPushMessageReceiver.class.getSimpleName();

	/**
	 * Handler() binds to the looper of the thread that creates the receiver; requestPost is given
	 * this handler to deliver the reply.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// arg1 is later compared with 100, the code this class passes to requestPost for
			// device registration.
			String ResponseText = msg.getData().getString("ResponseText");

			// 检测请求返回内容
			if (msg.what == 0
					&& WebDataRequestHelper.validateJsonResponse(ResponseText)) {
				JSONObject jsonObject = WebDataRequestHelper
						.getJsonObject(ResponseText);
				// The parsed object is checked against App.appContext before any field is read;
				// failing either check skips the switch without effect.
				if (WebDataRequestHelper.validateJsonObject(jsonObject,
						App.appContext)) {
					try {

						// Only code 100 is handled; any other code falls through with no effect.
						switch (msg.arg1) {

						// 设备注册
						case 100: {
							JSONObject data = jsonObject
									.getJSONObject("detail");

							// 保存用户数据
							AppConfig.sharedInstance().getProfile(data);

							break;
						}

						}
					} catch (JSONException e) {
						// Reached when "detail" is missing or is not an object; getProfile is then
						// not called.
						e.printStackTrace();
					}
				}
			}

			super.handleMessage(msg);
		}

	};

	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		// A non-zero errorCode means the bind failed, so nothing is stored or sent.
		if (errorCode != 0) {
			return;
		}
		// For example, userId 123 and channelId 456 give "123|456".
		String regid = userId + "|" + channelId;
		AppConfig.sharedInstance().deviceRegID = regid;
		// Saved before the request is sent, so the stored id does not depend on registration
		// succeeding.
		AppConfig.sharedInstance().saveToPreference();

		// Fills reg_id, logon_user and version by position, e.g.
		// {"reg_id":"123|456","device_name":"android","logon_user":UID,"version":versionName}.
		String postBody = String
				.format("{\"reg_id\":\"%s\",\"device_name\":\"android\",\"logon_user\":\"%s\",\"version\":\"%s\"}",
						regid, AppConfig.sharedInstance().UID,
						AppHelper.getVersionName());
		// 100 is the request code that the handler switches on when the reply arrives.
		WebDataRequest.requestPost(100, handler,
				"/system/device_register.jspa", postBody);

	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "消息 " + "message=\"" + message
				+ "\" customContentString=" + customContentString;
	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {

		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;

		// A notification without custom content opens nothing.
		if (!AppHelper.isNullOrEmpty(customContentString)) {
			JSONObject customJson = WebDataRequestHelper
					.getJsonObject(customContentString);

			int messageType = customJson.optInt("messageType");

			Intent newpage = new Intent();
			// 21 opens feedback. Every other value, including 0 when the field is absent (the
			// optInt default), opens the message list with type 0 below 10 and 1 otherwise; for
			// example, 5 gives 0 and 12 gives 1.
			if (messageType == 21) {
				newpage.setClass(context.getApplicationContext(),
						FeedsBackActivity.class);
			} else {
				newpage.setClass(context.getApplicationContext(),
						MessageListActivity.class);
				if (messageType < 10) {
					newpage.putExtra("type", 0);
				} else {
					newpage.putExtra("type", 1);
				}

			}

			// Needed because the activity is started from a receiver's context rather than from an
			// Activity.
			newpage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(newpage);

		}
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId) {
	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId) {
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {

	}
}
