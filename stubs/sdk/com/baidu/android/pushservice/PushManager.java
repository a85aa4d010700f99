// Stand-in for the Baidu push SDK: no push server. It keeps the push state of the running app (connected,
// enabled); startWork/resumeWork bind and stopWork unbinds, answered to the app's receiver (see send), and
// a run delivers a message with deliverMessage or taps a notification with clickNotification.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

public class PushManager {
	private static Context app;
	private static boolean connected;
	private static boolean enabled;
	private static String apiKey;
	private static int requests;

	/** The state belongs to the app process: a new Application starts with push off. */
	private static void attach(Context context) {
		Context application = context.getApplicationContext();
		if (application != app) {
			app = application;
			connected = false;
			enabled = false;
			apiKey = null;
		}
	}

	public static void startWork(Context context, int loginType, String apiKey) {
		attach(context);
		PushManager.apiKey = apiKey;
		connected = true;
		enabled = true;
		send(context, bind(context));
	}

	public static void resumeWork(Context context) {
		attach(context);
		connected = true;
		enabled = true;
		send(context, bind(context));
	}

	public static void stopWork(Context context) {
		attach(context);
		enabled = false;
		send(context, new Intent().putExtra("method", "onUnbind").putExtra("requestId", String.valueOf(++requests)));
	}

	public static boolean isConnected(Context context) {
		attach(context);
		return connected;
	}

	public static boolean isPushEnabled(Context context) {
		attach(context);
		return enabled;
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
	}

	/**
	 * For runs and tests: a pass-through message from the push server, delivered to the receiver's
	 * onMessage while push is enabled. Returns whether it was delivered.
	 */
	public static boolean deliverMessage(Context context, String message, String customContentString) {
		attach(context);
		if (!enabled) {
			return false;
		}
		send(context, new Intent().putExtra("method", "onMessage").putExtra("message", message)
				.putExtra("customContentString", customContentString));
		return true;
	}

	/**
	 * For runs and tests: the user taps a notification the push server showed, delivered to the receiver's
	 * onNotificationClicked while push is enabled. Returns whether it was delivered.
	 */
	public static boolean clickNotification(Context context, String title, String description, String customContentString) {
		attach(context);
		if (!enabled) {
			return false;
		}
		send(context, new Intent().putExtra("method", "onNotificationClicked").putExtra("title", title)
				.putExtra("description", description).putExtra("customContentString", customContentString));
		return true;
	}

	/** The ids are made from the app and its key, so the same app always binds as the same user. */
	private static Intent bind(Context context) {
		String seed = context.getPackageName() + "|" + apiKey;
		return new Intent().putExtra("method", "onBind")
				.putExtra("appid", id(seed + "|app"))
				.putExtra("userId", id(seed + "|user"))
				.putExtra("channelId", id(seed + "|channel"))
				.putExtra("requestId", String.valueOf(++requests));
	}

	private static String id(String seed) {
		return String.valueOf(Math.abs((long) seed.hashCode()));
	}

	/** The push service's broadcast: each receiver the manifest declares for ACTION gets it on the main looper. */
	private static void send(final Context context, final Intent intent) {
		intent.setAction(PushMessageReceiver.ACTION).setPackage(context.getPackageName());
		Handler handler = new Handler(Looper.getMainLooper());
		for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			final String receiver = info.activityInfo.name;
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						((BroadcastReceiver) context.getClassLoader().loadClass(receiver).getDeclaredConstructor().newInstance())
								.onReceive(context.getApplicationContext(), intent);
					} catch (ReflectiveOperationException e) {
						throw new RuntimeException(e);
					}
				}
			});
		}
	}
}
