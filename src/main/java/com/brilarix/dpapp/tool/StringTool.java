/*
 * Static string helpers that share one emptiness rule, isNotNull. The other helpers call it first,
 * including the phone checks and the lookup of a string resource by name.
 */
package com.brilarix.dpapp.tool;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringTool {

	/**
	 * 是否不为空。null、""、空白以及"null"都视为空
	 */
	public static boolean isNotNull(String str) {
		if (str == null) {
			return false;
		}
		String s = str.trim();
		// The trimmed text must be non-empty and must not be the literal null; for example, " null
		// " counts as empty.
		return s.length() > 0 && !"null".equals(s);
	}

	/**
	 * 为空时返回""
	 */
	public static String getNotNullStr(String str) {
		// A string that passes is returned as it came in, untrimmed.
		return isNotNull(str) ? str : "";
	}

	/**
	 * 根据名称取R.string里的文字，没有对应资源时返回名称本身
	 */
	public static String getStringByName(Context context, String name) {
		if (!isNotNull(name)) {
			return "";
		}
		int id = context.getResources().getIdentifier(name, "string",
				context.getPackageName());
		// An id of 0 means no string resource of that name exists.
		if (id == 0) {
			return name;
		}
		return context.getString(id);
	}

	/**
	 * 是否为手机号码（以1开头的11位数字）
	 */
	public static boolean isMobile(String str) {
		return isNotNull(str) && Pattern.matches("^1\\d{10}$", str);
	}

	/**
	 * 是否为手机号码或固定电话
	 */
	public static boolean isPhone(String str) {
		return isMobile(str)
				|| (isNotNull(str) && Pattern.matches("^0\\d{2,3}-?\\d{7,8}$", str));
	}

	/**
	 * 毫秒时间转为指定格式的字符串
	 */
	public static String parseDateToString(long time, String pattern) {
		// Each call builds a new SimpleDateFormat that uses the default locale and time zone.
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
