/*
 * Checks one runtime permission and, when it is missing, starts the system request so the caller
 * can try again once the result arrives.
 */
package com.brilarix.dpapp.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionHelper {

	/**
	 * 已有该权限返回true；否则以请求码666申请（结果由BaseActivity.onRequestPermissionsResult处理）并返回false。
	 */
	public static boolean hasPermission(Activity activity, String permission) {
		// Below API 23 permissions are granted at install, so no check is made.
		if (Build.VERSION.SDK_INT < 23 || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		activity.requestPermissions(new String[] { permission }, 666);
		return false;
	}
}
