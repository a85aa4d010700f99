/*
 * Static helpers shared across the app: returning to the splash screen, toasts and keyboard
 * hiding, string cleanup and regex validation, number parsing (including a three-part volume
 * form), date and distance formatting, resource lookup by name, version checks, and MD5/SHA-1 hex
 * digests plus RSA signing. The class keeps no state of its own. Many methods read App.appContext,
 * so that field has to be set before they are called. computeNumber tries isInteger, isNumber and
 * isVolume in turn. canUpdate compares getVersionName with a configured latest version through
 * compareVersion.
 */
package com.brilarix.ecapphelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.ecappactivites.common.SplashActivity;
import com.brilarix.ecappdatamodel.ConfigRepository;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppHelper {
	public static void goHome(Context context, int type) {
		Intent newpage = new Intent(context, SplashActivity.class);
		newpage.putExtra("type", type);
		// CLEAR_TOP finishes any activities above an existing SplashActivity in the task instead
		// of stacking a new copy on top of them.
		newpage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(newpage);
	}

	public static void ShowToast(String msg) {
		Toast.makeText(App.appContext, msg, Toast.LENGTH_SHORT).show();
	}

	public static void HideSoftPad(Activity activity) {
		if (activity != null && activity.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static int getDensity(int num) {
		DisplayMetrics metrics = App.appContext.getResources()
				.getDisplayMetrics();
		// Converts dp to pixels. Adding 0.5 before the int cast rounds to the nearest pixel, so 3
		// at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
		int scale = (int) (num * metrics.density + 0.5f);
		return scale;

	}

	/**
	 * Spaces are removed first, so "  " counts as empty, and the text "null" is also treated as
	 * empty.
	 */
	public static boolean isNullOrEmpty(String str) {
		boolean bNull = true;
		if (str != null) {
			// Only the ASCII space is stripped, so a string holding just a tab is not empty. The
			// "null" check is case-sensitive, and " n u l l " collapses to "null" and counts as
			// empty.
			str = str.replaceAll(" ", "");
			bNull = (str.length() == 0) || str.equals("null");
		}
		return bNull;
	}

	public static String computeString(String str) {
		if (isNullOrEmpty(str))
			return "";
		// Non-empty input comes back unchanged, including any leading or trailing spaces.
		return str;
	}

	public static String subString(String str) {
		// Long text is cut at the first '>' found at or after index 500, so a tag is not split. If
		// there is no such '>', it is cut at exactly 500 characters.
		if (str.length() > 500) {
			int cut = str.indexOf(">", 500);
			str = str.substring(0, cut < 0 ? 500 : cut + 1);
		}
		// Removes each "<...>" span from left to right. A '<' with no later '>' ends the loop, and
		// the rest of the text is kept as it is.
		while (str.contains("<")) {
			int start = str.indexOf("<");
			int end = str.indexOf(">", start);
			if (end < 0)
				break;
			str = str.substring(0, start) + str.substring(end + 1);
		}
		// Only the first newline is removed.
		str = str.replaceFirst("\n", "");
		return str;
	}

	public static String changeString(String str) {
		if (isNullOrEmpty(str)) {
			return "";
		}

		// Keeps only the mapped numeral characters and drops everything else, so "一二a三" gives
		// "123".
		String result = "";
		for (int i = 0; i < str.length(); i++) {
			String temp = String.valueOf(str.charAt(i));
			if (temp.equals("零")) {
				result = result + "0";
			} else if (temp.equals("一")) {
				result = result + "1";
			} else if (temp.equals("二")) {
				result = result + "2";
			} else if (temp.equals("三")) {
				result = result + "3";
			} else if (temp.equals("四")) {
				result = result + "4";
			} else if (temp.equals("五")) {
				result = result + "5";
			} else if (temp.equals("六")) {
				result = result + "6";
			} else if (temp.equals("七")) {
				result = result + "7";
			} else if (temp.equals("八")) {
				result = result + "8";
			} else if (temp.equals("九")) {
				result = result + "9";
			}
		}
		return result;
	}

	public static String getBranchBussiness(String code) {
		String[] bussiness = new String[] { "可发货", "可自提", "可派送", "快递自提", "快递派送" };
		// The code needs at least five characters, each a single digit. Otherwise charAt or
		// parseInt throws.
		int b1 = Integer.parseInt(String.valueOf(code.charAt(0)));
		int b2 = Integer.parseInt(String.valueOf(code.charAt(1)));
		int b3 = Integer.parseInt(String.valueOf(code.charAt(2)));
		int b4 = Integer.parseInt(String.valueOf(code.charAt(3)));
		int b5 = Integer.parseInt(String.valueOf(code.charAt(4)));
		int[] ibussiness = new int[] { b1, b2, b3, b4, b5 };
		StringBuilder str = new StringBuilder();
		// Only the first three flags are read. Each flag equal to 1 adds its label, and labels are
		// joined by single spaces, so "10100" yields the first and third labels.
		for (int i = 0; i < 3; i++) {
			if (ibussiness[i] == 1) {
				if (str.length() > 0) {
					str.append(" " + bussiness[i]);
				} else {
					str.append(bussiness[i]);
				}
			}
		}

		return str.toString();
	}

	@SuppressLint("NewApi")
	public static String clipboardStr(Activity activity) {
		try {
			ClipboardManager clipboard = (ClipboardManager) activity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard.hasPrimaryClip()) {
				// If the first clip item carries no text, the resulting exception is caught and ""
				// is returned.
				String str = clipboard.getPrimaryClip().getItemAt(0).getText()
						.toString();
				// The clipboard is emptied before the six-digit search, so it is cleared even when
				// no number is found.
				clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
				return numberInString(str);
			}
		} catch (Exception e) {

		}
		return "";

	}

	@SuppressLint("NewApi")
	public static void setClipboard(Activity activity, String text) {
		try {

			ClipboardManager clipboard = (ClipboardManager) activity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		} catch (Exception e) {
		}
	}

	public static String numberInString(String s) {
		// Matches six digits anywhere, including inside a longer run: "a1234567" yields "123456".
		String regex = "\\d{6}";
		Pattern p = Pattern.compile(regex);

		Matcher m = p.matcher(s);
		while (m.find()) {
			if (!isNullOrEmpty(m.group())) {
				return m.group();
			}
		}
		return "";
	}

	public static boolean isEmail(String email) {
		if (isNullOrEmpty(email)) {
			return false;
		}

		Pattern p = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	public static boolean isMobileNO(String mobiles) {
		if (isNullOrEmpty(mobiles)) {
			return false;
		}
		// The number must be exactly eleven digits starting with 1.
		Pattern p = Pattern.compile("^1[0-9]{10}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	public static boolean isPhone(String str) {

		boolean b = false;
		// The pattern is a 0, then two or three digits 1-9, a hyphen, and 5-10 digits.
		// "021-12345678" passes. Strings of nine characters or fewer return false without being
		// matched.
		Pattern p1 = Pattern.compile("^[0][1-9]{2,3}-[0-9]{5,10}$"); // 验证带区号的
		if (str.length() > 9) {
			b = p1.matcher(str).matches();
		}
		return b;
	}

	public static boolean validatePwd(String pwd) {
		if (isNullOrEmpty(pwd)) {
			return false;
		}

		Pattern p = Pattern
				.compile("^(?=.*?[a-zA-Z])(?=.*?[0-9])[a-zA-Z0-9]{6,16}$");
		Matcher m = p.matcher(pwd);
		return m.matches();
	}

	public static boolean isInteger(String str) {
		boolean result = false;
		try {
			// Only positive values in int range pass: "0", "-5", "1.5" and "99999999999" all give
			// false.
			int inum = Integer.parseInt(str);
			if (inum > 0) {
				result = true;
			}
		} catch (Exception e) {
			result = false; // 如果不是数字，返回false
		}
		return result;
	}

	public static boolean isNumber(String str) {

		boolean result = false;
		try {
			double num = Double.parseDouble(str);
			// Any positive value Double.parseDouble accepts passes, such as "1.5" or "1e3". Zero,
			// negatives, NaN and unparsable text give false.
			if (num > 0) {
				result = true;
			}
		} catch (Exception e) {
			result = false; // 如果不是数字，返回false

		}
		return result;
	}

	public static boolean isVolume(String str) {
		if (isNumber(str)) {
			return true;
		}
		if (str.contains("*")) {
			// Accepts three positive numbers joined by '*', such as "10*20*30". Two or four parts
			// fail.
			String[] nums = str.split("\\*");
			if ((nums.length == 3) && isNumber(nums[0])
					&& isNumber(nums[1]) && isNumber(nums[2])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 转化str到数据，如果不是则返回0
	 * 
	 * @param str
	 * @return
	 */
	public static double computeNumber(String str) {
		Double d = 0d;
		// Whole numbers are tried first, then decimals, then volume. The volume is the product
		// divided by 1,000,000, so "100*50*20" gives 100000 / 1000000 = 0.1. Anything else gives
		// 0.
		if (isInteger(str)) {
			d = Integer.parseInt(str) + 0d;
		} else if (isNumber(str)) {
			d = Double.parseDouble(str);
		} else if (isVolume(str)) {
			String[] nums = str.split("\\*");
			d = Double.parseDouble(nums[0]) * Double.parseDouble(nums[1])
					* Double.parseDouble(nums[2]) / 1000000;
		}
		return d;
	}

	public static int getRID(String name, int index, String type) {
		// The index is appended to the name: ("icon", 2, "drawable") looks up "icon2". The result
		// is 0 when no such resource exists.
		return App.appContext.getResources().getIdentifier(name + index, type,
				App.appContext.getPackageName());
	}

	public static String getString(String name) {
		String str = "";
		try {
			// An unknown name gives identifier 0, getString then throws, and the empty string is
			// returned.
			str = App.appContext.getString(App.appContext.getResources()
					.getIdentifier(name, "string",
							App.appContext.getPackageName()));
		} catch (Exception e) {

		}
		return str;
	}

	public static String getFormattedDouble(double d, int t) {
		DecimalFormat df = new DecimalFormat("0.0");
		// A t of 2 gives two decimals. Any other t gives one decimal.
		if (t == 2) {
			df = new DecimalFormat("0.00");
		}
		return df.format(d);
	}

	public static String getDistance(double d) {

		// Above 100,000,000 a fixed unknown label is returned. Above 1000 the value is shown in
		// kilometres with two decimals, so 1500 gives "1.50". Otherwise the fraction is dropped,
		// so 999.9 gives "999" metres.
		if (d > 100000000)
			return "未知";
		else if (d > 1000) {
			return getFormattedDouble(d / 1000, 2) + "公里";
		}
		return ((int) d) + "米";
	}

	public static int getDateYear(Date dt) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		return calendar.get(Calendar.YEAR);
	}

	public static int getDateMonth(Date dt) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		// Calendar.MONTH is zero-based: January is 0.
		return calendar.get(Calendar.MONTH);
	}

	public static int getDateDay(Date dt) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static Date getDateFromComponents(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		// Month is zero-based here too, matching getDateMonth. Hours, minutes and seconds keep the
		// current time of day.
		calendar.set(year, month, day);
		return calendar.getTime();
	}

	public static String getGTMDate(String str) {
		// Every 'T' becomes a space, then the text is cut before the first '+'. Input without a
		// '+' makes substring throw.
		if (str.contains("T")) {
			str = str.replace("T", " ");
		}

		return str.substring(0, str.indexOf("+"));
	}

	public static String dateTimeToString(Date dt, String format) {
		if (dt == null)
			return "N/A";
		SimpleDateFormat df = new SimpleDateFormat(format);
		df.setTimeZone(TimeZone.getDefault());
		return df.format(dt);
	}

	public static Date getDateTimeFromDouble(double interval) {
		// The value is milliseconds since the epoch. Any fractional part is truncated.
		return new java.util.Date((long) interval);
	}

	public static double getDoubleFromDateTime(Date dt) {
		return (double) dt.getTime();
	}

	public static String doubleTimeToString(double interval, String format) {
		return new SimpleDateFormat(format).format(getDateTimeFromDouble(interval));		
	}

	/**
	 * 设置TextView左侧(side为0)或右侧的图片
	 * 
	 * @param tv
	 * @param dr
	 * @param side
	 */
	public static void setDrawable(TextView tv, int dr, int side) {
		Drawable drawable = null;
		try {
			drawable = App.appContext.getResources().getDrawable(dr);
		} catch (Exception e) {
			// If the resource lookup fails, an empty drawable stands in, so the view is still
			// updated.
			drawable = new BitmapDrawable();
		}
		// setCompoundDrawables draws only within explicit bounds, so the bounds are set to the
		// drawable's minimum size. Any side other than 0 places it on the right.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		if (side == 0) {
			tv.setCompoundDrawables(drawable, null, null, null);
		} else {
			tv.setCompoundDrawables(null, null, drawable, null);
		}
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public static String getVersionName() {
		PackageManager packageManager = App.appContext.getPackageManager();
		// "1.0.0" is returned if the package info cannot be read.
		String version = "1.0.0";
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					App.appContext.getPackageName(), 0);
			version = packInfo.versionName;

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public static int getVersionCode() {
		PackageManager packageManager = App.appContext.getPackageManager();
		// 1 is returned if the package info cannot be read.
		int version = 1;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					App.appContext.getPackageName(), 0);
			version = packInfo.versionCode;

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * 程序是否可升级
	 * 
	 * @return
	 */
	public static boolean canUpdate() {
		// Versions are compared number by number, so "1.2.10" is older than "1.3.0"; an empty
		// configured value never reports an update.
		String versionOldStr = getVersionName().toString();
		// An empty configured value returns false before any parsing.
		String versionNewStr = ConfigRepository.getConfig("LATEST_VERSION_ANDROID").toString();
		if (versionNewStr.equals("")) {
			return false;
		}
		return compareVersion(versionOldStr, versionNewStr) < 0;
	}

	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		// Missing trailing parts count as 0, so "1.2" and "1.2.0" compare equal and give no
		// update. A part that is not an integer throws NumberFormatException.
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length ? Integer.parseInt(pa[i]) : 0;
			int y = i < pb.length ? Integer.parseInt(pb[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * URL编码字符串
	 * 
	 * @param str
	 * @return
	 */
	public static String filterStr(String str) {
		// The one-argument encode uses the platform default charset, and spaces become '+'.
		return URLEncoder.encode(str);

	}

	public static final String getMessageDigest(byte[] buffer) {
		char hexDigits[] = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98,
				99, 100, 101, 102 };
		try {
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(buffer);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			// Each digest byte becomes two characters from the sixteen-entry table, high nibble
			// first. Masking with 0xf keeps the index within 0-15 even for negative bytes. A
			// 16-byte MD5 digest gives 32 characters.
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 标准SHA1摘要
	 * 
	 * @param str
	 * @return
	 */
	public static String sha1(String str) {
		// Null or empty input returns null. Other text is hashed from its bytes in the default
		// charset, and the 20-byte SHA-1 digest gives 40 characters.
		if ((null == str) || (0 == str.length())) {
			return null;
		}
		char hexDigits[] = { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98,
				99, 100, 101, 102 };

		try {
			MessageDigest mdTemp = MessageDigest.getInstance("SHA1");
			mdTemp.update(str.getBytes());

			byte[] md = mdTemp.digest();
			int j = md.length;
			char buf[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
				buf[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(buf);
		} catch (Exception e) {
			return null;
		}
	}

	public static String sign(String content, String privateKey) {
		String charset = "UTF-8";
		try {
			// The key text is Base64-decoded into PKCS#8 bytes for an RSA private key. The content
			// is signed as UTF-8 with SHA1withRSA and returned Base64-encoded. Any failure prints
			// the stack trace and returns null.
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
					Base64.decode(privateKey));

			KeyFactory keyf = KeyFactory.getInstance("RSA");
			PrivateKey priKey = keyf.generatePrivate(priPKCS8);

			Signature signature = Signature.getInstance("SHA1WithRSA");

			signature.initSign(priKey);

			signature.update(content.getBytes(charset));

			byte[] signed = signature.sign();

			return Base64.encode(signed);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
