/*
 * Collects static helpers shared across the app: toasts, keyboard hiding and dp-to-pixel
 * conversion, string cleanup and format checks, number and volume parsing, date conversion and
 * formatting, resource and version lookups, URL encoding and MD5/SHA-1 hex digests. Methods that
 * need a Context take it from MyApplication.getInstance(). Several helpers build on each other.
 * isNullOrEmpty underlies computeString and most validators, and computeNumber chains isInteger,
 * isNumber and isVolume to pick how to parse its input.
 */
package com.brilarix.dpapp.tool.http;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.dpapp.control.MyApplication;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义的助手类
 * 
 */
public class AppHelper {
	/**
	 * Toast提示，参数为字符串
	 * 
	 * @param text
	 */
	public static void ShowToast(String text) {
		Toast.makeText(MyApplication.getInstance(), text,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param activity
	 */
	public static void HideSoftPad(Activity activity) {
		// Without a focused view there is no window token to pass, so the call is skipped.
		if (activity != null && activity.getCurrentFocus() != null) {
			InputMethodManager inputMgr = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 根据屏幕密度把dp值转为像素
	 * 
	 * @param size
	 *            dp值
	 * @return 像素值
	 */
	public static int getDensity(int size) {
		float scale = MyApplication.getInstance().getResources()
				.getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
		// 27.5 + 0.5 = 28.
		return (int) (size * scale + 0.5f);
	}

	/**
	 * 是否为空
	 * 
	 * @param s
	 * @return
	 */
	public static boolean isNullOrEmpty(String s) {
		if (s != null) {
			// Only space characters are removed, so a string of tabs is not empty, while " null "
			// collapses to "null" and counts as empty.
			s = s.replaceAll(" ", "");
			if (s.length() == 0 || s.equals("null")) {
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * 确定字符串，如果为null或empty，返回""
	 * 
	 * @param str
	 * @return
	 */
	public static String computeString(String str) {
		if (isNullOrEmpty(str)) {
			return "";
		}
		// Content is returned as given, with its spaces kept.
		return str;
	}

	/**
	 * 去除字符串中的html标签
	 * 
	 * @param txtcontent
	 * @return
	 */
	public static String subString(String txtcontent) {
		// Text longer than 500 characters is cut just after the first '>' at or beyond index 500,
		// so a tag straddling the limit is not split; with no such '>' it is cut at 500.
		if (txtcontent.length() > 500) {
			int cut = txtcontent.indexOf(">", 500);
			txtcontent = txtcontent.substring(0, cut < 0 ? 500 : cut + 1);
		}
		// Each pass removes the first '<' through its following '>'. For example, "<p>Hi</p>"
		// becomes "Hi". An unclosed '<' ends the loop and stays in the text.
		while (txtcontent.contains("<")) {
			int start = txtcontent.indexOf("<");
			int end = txtcontent.indexOf(">", start);
			if (end < 0) {
				break;
			}
			txtcontent = txtcontent.substring(0, start)
					+ txtcontent.substring(end + 1);
		}
		// Only the first newline is removed: "Hi\nthere\nyou" becomes "Hithere\nyou".
		txtcontent = txtcontent.replaceFirst("\n", "");
		return txtcontent;
	}

	/**
	 * 汉字数字转为数字字符串
	 * 
	 * @param num
	 * @return
	 */
	public static String changeString(String num) {
		if (isNullOrEmpty(num)) {
			return "";
		}
		String nums = "";
		// Characters other than 零 to 九 are dropped rather than converted, so "二十" becomes "2".
		for (int i = 0; i < num.length(); i++) {
			String receiver = String.valueOf(num.charAt(i));
			if (receiver.equals("零")) {
				nums += "0";
			} else if (receiver.equals("一")) {
				nums += "1";
			} else if (receiver.equals("二")) {
				nums += "2";
			} else if (receiver.equals("三")) {
				nums += "3";
			} else if (receiver.equals("四")) {
				nums += "4";
			} else if (receiver.equals("五")) {
				nums += "5";
			} else if (receiver.equals("六")) {
				nums += "6";
			} else if (receiver.equals("七")) {
				nums += "7";
			} else if (receiver.equals("八")) {
				nums += "8";
			} else if (receiver.equals("九")) {
				nums += "9";
			}
		}
		return nums;
	}

	/**
	 * 返回字符串类型的站点业务信息
	 * 
	 * @param bussiness
	 * @return
	 */
	public static String getBranchBussiness(String bussiness) {
		String[] strBus = { "可发货", "可自提", "可派送", "快递自提", "快递派送" };
		// Each of the first five characters must be a digit. A shorter string throws
		// StringIndexOutOfBoundsException, and a non-digit throws NumberFormatException.
		int b0 = Integer.parseInt(String.valueOf(bussiness.charAt(0)));
		int b1 = Integer.parseInt(String.valueOf(bussiness.charAt(1)));
		int b2 = Integer.parseInt(String.valueOf(bussiness.charAt(2)));
		int b3 = Integer.parseInt(String.valueOf(bussiness.charAt(3)));
		int b4 = Integer.parseInt(String.valueOf(bussiness.charAt(4)));
		int[] bus = { b0, b1, b2, b3, b4 };
		StringBuilder intents = new StringBuilder();
		// Flags are read at indexes 0 to 2 and joined with spaces: "11010" gives "可发货 可自提".
		for (int i = 0; i < 3; i++) {
			if (bus[i] == 1) {
				if (intents.length() > 0) {
					intents.append(" " + strBus[i]);
				} else {
					intents.append(strBus[i]);
				}
			}
		}

		return intents.toString();
	}

	/**
	 * 取文本中的邮编信息
	 * 
	 * @param address
	 * @return
	 */
	public static String numberInString(String address) {
		// 定义匹配六位数字的正则表达式
		Pattern pattern = Pattern.compile("\\d{6}");
		// 定义一个matcher用来做匹配
		Matcher matcher = pattern.matcher(address);
		// \d{6} also matches inside longer digit runs, so "1234567" yields "123456"; no run of six
		// digits gives "".
		while (matcher.find()) {
			if (!isNullOrEmpty(matcher.group())) {
				return matcher.group();
			}
		}
		return "";
	}

	/**
	 * 判断邮箱是否符合格式
	 * 
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email) {
		if (isNullOrEmpty(email)) {
			return false;
		}
		Pattern p = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * 判断字符串是否符合手机号码格式（以1开头的11位数字）
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNO(String mobiles) {
		if (isNullOrEmpty(mobiles)) {
			return false;
		}
		Pattern p = Pattern.compile("^1[0-9]{10}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 判断字符串是否符合固定电话格式
	 * @param phone
	 * @return
	 */
	public static boolean isPhone(String phone) {
		Pattern p = Pattern.compile("^[0][1-9]{2,3}-[0-9]{5,10}$");
		boolean isPhone = false;
		// A string must exceed nine characters before the pattern is tried, so "021-12345" fits
		// the pattern but returns false. A null phone throws here.
		if (phone.length() > 9)   //这里根据需要来设置最小长度
		{
			Matcher m = p.matcher(phone);
			isPhone = m.matches();
		}
		return isPhone;
	}

	/**
	 * 判断密码格式
	 * @param pwd
	 * @return
	 */
	public static boolean validatePwd(String pwd) {
		if (isNullOrEmpty(pwd)) {
			return false;
		}
		// The lookaheads require at least one letter and one digit among 6 to 16 ASCII letters or
		// digits: "abc123" passes, "abcdef" fails.
		Pattern p = Pattern.compile("^(?=.*?[a-zA-Z])(?=.*?[0-9])[a-zA-Z0-9]{6,16}$");
		Matcher m = p.matcher(pwd);
		return m.matches();
	}
	
	/**
	 * 是否为正整数
	 * 
	 * @param num
	 * @return
	 */
	public static boolean isInteger(String num) {
		try {
			// "0", negatives, decimals, null and values beyond int range all return false.
			int n = Integer.parseInt(num);
			if (n > 0)
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 是否为正的浮点数
	 * 
	 * @param num
	 * @return
	 */
	public static boolean isNumber(String num) {
		try {
			// Null makes parseDouble throw, which is caught. "NaN" parses but fails the > 0 test.
			Double n = Double.parseDouble(num);
			if (n > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 判断格式是否为数字或ddd*ddd*ddd
	 * 
	 * @param num
	 * @return
	 */
	public static boolean isVolume(String num) {
		if (isNumber(num)) {
			return true;
		}
		// Each of the three parts must be a positive number: "10*20*30" passes, "10*0*30" and
		// "10*20" fail. num must be non-null here.
		if (num.contains("*")) {
			String[] nums = num.split("\\*");
			if (nums.length == 3) {
				if (isNumber(nums[0]) && isNumber(nums[1])
						&& isNumber(nums[2])) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 从文本中获取可以确切表示数字含义的数
	 * 
	 * @param unit
	 * @return
	 */
	public static double computeNumber(String unit) {
		Double num = 0.0;
		if (isInteger(unit)) {
			num = (double) Integer.parseInt(unit);
		} else if (isNumber(unit)) {
			num = Double.parseDouble(unit);
		} else if (isVolume(unit)) {
			String[] nums = unit.split("\\*");
			num = Double.parseDouble(nums[0]) * Double.parseDouble(nums[1])
					* Double.parseDouble(nums[2]) / 1000000;
		}
		return num;
	}
	
	/**
	 * 根据名称取资源ID
	 * @param name
	 * @param id
	 * @param defspec
	 * @return
	 */
	public static int getRID(String name, int id, String defspec) {
		// The lookup name is name with id appended, e.g. "icon" and 3 give "icon3". getIdentifier
		// returns 0 when nothing matches.
		return MyApplication.getInstance().getResources()
				.getIdentifier(name + id,
						defspec, MyApplication.getInstance().getPackageName());
	}

	/**
	 * 从系统取字符串的值
	 * @param name
	 * @return
	 */
	public static String getString(String name) {
		String result="";
		try {
			// An unknown name gives identifier 0, getString then throws, and the empty default is
			// returned.
			result=MyApplication.getInstance().getString(
					MyApplication.getInstance()
							.getResources()
							.getIdentifier(name, "string",
									MyApplication.getInstance().getPackageName()));
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 取浮点数的字符串表示
	 * @param num
	 * @param place
	 * @return
	 */
	public static String getFormattedDouble(double num, int place) {
		// A place of 2 gives two decimals and any other value gives one: 1.5 with place 2 gives
		// "1.50".
		DecimalFormat decimalFormat = new DecimalFormat("0.0");
		if (place == 2) {
			decimalFormat = new DecimalFormat("0.00");
		}
		String p = decimalFormat.format(num);
		return p;
	}

	/**
	 * 返回距离信息
	 * 
	 * @param distance
	 * @return
	 */
	public static String getDistance(double distance) {
		// Above 1000 the value is divided by 1000 and shown with two decimals, e.g. 1500 gives
		// "1.50公里". Otherwise it is truncated to an integer, so 800.7 gives "800米".
		if (distance > 100000000) {
			return "未知";
		} else if (distance > 1000) {
			return AppHelper.getFormattedDouble(distance / 1000, 2) + "公里";
		}
		return String.valueOf((int) distance) + "米";
	}

	/**
	 * 取日期部分的【年】
	 * 
	 * @param date
	 * @return
	 */
	public static int getDateYear(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		return calendar.get(Calendar.YEAR);
	}

	/**
	 * 取日期部分的【月】
	 * 
	 * @param date
	 * @return
	 */
	public static int getDateMonth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		// Calendar.MONTH is zero-based, so January returns 0.
		return calendar.get(Calendar.MONTH);
	}

	/**
	 * 取日期部分的【日】
	 * 
	 * @param date
	 * @return
	 */
	public static int getDateDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 根据日期部分取日期
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static Date getDateFromComponents(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// month is zero-based, and the hour, minute, second and millisecond keep the values of the
		// moment of the call.
		calendar.set(year, month, day);
		return calendar.getTime();
	}

	/**
	 * 取GTM时间
	 * 
	 * @param string
	 * @return
	 */
	public static String getGTMDate(String string) {
		if (string.contains("T")) {
			string = string.replace("T", " ");
		}
		// A value like date T time +offset becomes date space time. Input without '+' makes
		// indexOf return -1, and substring throws.
		return string.substring(0, string.indexOf("+"));
	}

	/**
	 * 时间转为字符串
	 * 
	 * @param time
	 * @param string
	 * @return
	 */
	public static String dateTimeToString(Date time, String string) {
		if (time == null) {
			return "N/A";
		}
		SimpleDateFormat format = new SimpleDateFormat(string);
		format.setTimeZone(TimeZone.getDefault());
		return format.format(time);
	}
	
	/**
	 * 从浮点数中恢复日期
	 * 
	 * @param score
	 * @return
	 */
	public static Date getDateTimeFromDouble(double score) {
		// The double is read as epoch milliseconds and truncated to a long; getDoubleFromDateTime
		// produces that form.
		return new Date((long) score);
	}

	/**
	 * 取日期的浮点数值
	 * 
	 * @param date
	 * @return
	 */
	public static double getDoubleFromDateTime(Date date) {
		return (double) date.getTime();
	}

	/**
	 * 从浮点数的日期数值中恢复字符串时间
	 * 
	 * @param score
	 * @return
	 */
	public static String doubleTimeToString(double score, String format) {
		return new SimpleDateFormat(format).format(new Date((long) score));
	}
	
	/**
	 * 为TextView控件设置图片
	 * 
	 * @param tp
	 * @param drawableId
	 * @param direction
	 *            0:left 1:right
	 */
	public static void setDrawable(TextView tp, int drawableId, int direction) {
		Drawable drawable;
		try {
			drawable = MyApplication.getInstance().getResources()
					.getDrawable(drawableId);
		} catch (Exception e) {
			// If the resource cannot be loaded, an empty drawable is used so the rest still runs.
			drawable = new BitmapDrawable();
		}
		// setCompoundDrawables draws nothing useful without bounds, so they are set to the
		// drawable's own minimum size. direction 0 places it left, and any other value places it
		// right.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		if (direction == 0) {
			tp.setCompoundDrawables(drawable, null, null, null);
		} else {
			tp.setCompoundDrawables(null, null, drawable, null);
		}
	}
	
	/**
	 * 获取版本名称
	 * 
	 * @return 当前应用的版本名称
	 */
	public static String getVersionName() {
		PackageManager manager = MyApplication.getInstance()
				.getPackageManager();
		// Returned unchanged only when the package lookup fails.
		String versionName = "1.0.0";
		try {
			PackageInfo info = manager.getPackageInfo(MyApplication
					.getInstance().getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public static int getVersionCode() {
		PackageManager manager = MyApplication.getInstance()
				.getPackageManager();
		int versionCode = 1;
		try {
			PackageInfo info = manager.getPackageInfo(MyApplication
					.getInstance().getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * 取字符串的统一编码
	 * 
	 * @param value
	 * @return
	 */
	public static String filterStr(String value) {
		// The one-argument encode uses the platform default charset and turns spaces into '+'.
		return URLEncoder.encode(value);
	}

	private final static char[] hexDigits = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * 返回 byte 数据的 md5 值
	 * 
	 * @param buffer
	 * @return
	 */
	public final static String getMessageDigest(byte[] buffer) {
		String s = null;
		try {
			MessageDigest mdTemp = MessageDigest
					.getInstance("MD5");
			mdTemp.update(buffer);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte is sign-extended to int, so the mask keeps only its high nibble: byte
				// 0xAB gives 'a' then 'b'. Each of the 16 MD5 bytes yields two characters, 32 in
				// all.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			s = new String(str);
		} catch (Exception e) {
			return null;
		}
		return s;
	}
	
	/**
	 * 调用系统的 sha1 算法返回 40位 sha1
	 * 
	 * @param pwd
	 * @return sha1
	 */
	public static String sha1(String pwd) {
		if (pwd == null || pwd.length() == 0) {
			return null;
		}
		// This local array shadows the class field with the same mapping, and 20 SHA-1 bytes give
		// 40 hex characters.
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		String sha1 = null;
		try {
			MessageDigest mdTemp = MessageDigest
					.getInstance("SHA1");
			// getBytes() uses the platform default charset, so non-ASCII input hashes according to
			// that charset.
			mdTemp.update(pwd.getBytes());
			byte[] md = mdTemp.digest();
			int j = md.length;
			char buf[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
				buf[k++] = hexDigits[byte0 & 0xf];
			}
			sha1 = new String(buf);
		} catch (Exception e) {
			return null;
		}
		return sha1;
	}
}
