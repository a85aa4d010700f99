/*
 * Shows short toasts from a string or a string resource ID.
 */
package com.brilarix.dpapp.tool.util;

import android.content.Context;
import android.widget.Toast;

import com.brilarix.dpapp.control.MyApplication;

public class ToastUtil {
	public static void showToast(Context context, String msg) {
		// A null context skips the toast silently; the overloads without a context use the
		// application instance instead.
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void showToast(Context context, int msg) {
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void showToast( String msg) {
		Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}
	
	public static void showToast(int msg) {
		Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

}
