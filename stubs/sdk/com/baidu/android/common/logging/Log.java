// Stand-in for the Baidu push SDK's logger: writes to the Android log.
package com.baidu.android.common.logging;

public class Log {

	public static void e(String tag, String message) {
		android.util.Log.e(tag, String.valueOf(message));
	}
}
