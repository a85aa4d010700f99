/*
 * Formats distances for display through a small cache, and counts whole calendar days between
 * dates.
 */
package com.brilarix.dpapp.tool.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MathUtil {
	/**
	 * Cache from "D"+distance to its formatted text; it is cleared once it holds more than 300
	 * entries, before the next value is added.
	 */
	private static Map<String, Object> map = new HashMap<>();

	/**
	 * Treats the value as kilometres: 0.05 gives "100米以内", 0.4567 gives "457米" and 2.36 gives
	 * "2.4公里". Zero yields "" and is cached as well. distance must be non-null because it is
	 * unboxed for the comparisons.
	 */
	public static String getDistance(Double distance) {
		String str = "";
		if (!map.containsKey("D" + distance)) {
			if (map.size() > 300) {
				map.clear();
			}
			if (distance != 0) {
				if (distance < 1) {
					String boo = new DecimalFormat("#0.##", DecimalFormatSymbols.getInstance(Locale.ROOT))
							.format(new BigDecimal(distance * 1000)).toString();
					if (new Double(boo) < 100) {
						str = "100米以内";
					} else {
						str = new DecimalFormat("0")
								.format(new BigDecimal(distance * 1000))
								.toString() + "米";
					}
				} else {
					str = new DecimalFormat("#0.#").format(
							new BigDecimal(distance)).toString()
							+ "公里";
				}
			}
			map.put("D" + distance, str);
		} else {
			str = (String) map.get("D" + distance);
		}

		return str;
	}

	public static void clreas() {
		map.clear();
	}

	/**
	 * Index 0 is empty so indices 1 to 7 give Sunday to Saturday, the same numbering as
	 * Calendar.DAY_OF_WEEK.
	 */
	static String[] week = { "", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
			"星期六" };

	/**
	 * 两个日期相差的天数
	 * 
	 * @param str1
	 *            日期参数 1 格式：1990-01-01
	 * @param str2
	 *            日期参数 2 格式：2009-01-01
	 * 
	 */
	public static int getDateDays(String str1, String str2) {
		// Returns str1 minus str2 in whole days, truncated toward zero, so "2009-01-11" and
		// "2009-01-01" give 10; any parse failure returns 0.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		Date dateBegin = null;
		long day = 0;
		try {
			date = sdf.parse(str1);
			dateBegin = sdf.parse(str2);
			long diff = date.getTime() - dateBegin.getTime();
			day = diff / 1000 / 60 / 60 / 24;
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return (int) day;
	}

	/**
	 * Passes start as the first date, so the result is start's day minus end's day.
	 */
	public static int getDateDays(long start, long end) {
		return getDateDays(new Date(start), new Date(end));
	}

	public static int getDateDays(Date date1, Date date2) {
		int days = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		Date dateBegin;
		try {
			// Formatting then reparsing drops the time of day, so 23:59 and the next day's 00:01
			// count as one day apart.
			date = sdf.parse(sdf.format(date1));
			dateBegin = sdf.parse(sdf.format(date2));
			long diff = date.getTime() - dateBegin.getTime();
			long day = diff / 1000 / 60 / 60 / 24;
			days = (int) day;
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return days;
	}

	/**
	 * 优惠券到期时间计算
	 * 
	 * @param start
	 * @param end
	 * @return
	 */
	public static int getCouponDateDays(long start, long end) {
		// If start is still ahead, this returns today minus start's day, which is zero or negative
		// (start three days away gives -3). Otherwise it returns end's day minus today, e.g. 5
		// when end is five days away.
		Date now = new Date();
		long startTime = now.getTime();
		int days = 0;
		if (start > startTime) {
			days = getDateDays(now, new Date(start));
		} else {
			days = getDateDays(new Date(end), now);
		}
		return days;
	}

}
