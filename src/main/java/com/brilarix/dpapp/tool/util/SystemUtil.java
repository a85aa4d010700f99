/*
 * Derives a name-based UUID from the ANDROID_ID bytes, so the same ID always gives the same UUID.
 */
package com.brilarix.dpapp.tool.util;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * 系统信息工具
 */
public class SystemUtil {

	/**
	 * 设备唯一标识，由ANDROID_ID生成
	 */
	public static String getUUID(Context context) {
		// Prepending an empty string turns a null ID into the text null instead of throwing.
		String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
	}
}
