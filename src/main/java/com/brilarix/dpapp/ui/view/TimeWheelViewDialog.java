/*
 * Shows a three-wheel year, month and day picker in a dialog and hands the chosen values, as
 * strings, to an OnClickListening callback when OK is tapped. initView builds shared item lists
 * and seeds year, month and day from dateStr or a default. It then wires listeners on the three
 * wheels and fills them. The year and month listeners rebuild the later wheels so that day counts
 * match the month and leap year. Once the current year is picked, they also cut the month and day
 * wheels off at today. The year, month and day fields are the shared selection state that the
 * listeners update and setDayItems clamps.
 */
package com.brilarix.dpapp.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.ui.view.timewheelview.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/***
 * 选择日期dialog
 * 
 * 
 */
public class TimeWheelViewDialog extends Dialog implements View.OnClickListener {

	/**
	 * Index 0 is the year wheel, 1 the month wheel and 2 the day wheel.
	 */
	private WheelView[] wheelViews = new WheelView[3];
	/**
	 * Item lists by index: 0 holds 100 years counting down from the current one, 1 months 1 to 12,
	 * and 2 to 5 day lists of 31, 30, 29 and 28 entries. Index 7 holds months up to the current
	 * month and 8 days up to today; the wheels share these instances.
	 */
	private List<String>[] lists = new List[9];
	OnClickListening onClickListening = null;
	/**
	 * Epoch milliseconds as a decimal string, or null or empty to fall back to the default date.
	 */
	private String dateStr;
	/**
	 * The selection is kept as decimal strings without leading zeros; these three fields are what
	 * onOkClick receives.
	 */
	private String year;
	private String month;
	private String day;

	public TimeWheelViewDialog(Context context, int theme, String dateStr,OnClickListening listening) {
		super(context, theme);
		onClickListening = listening;
		this.dateStr = dateStr;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_account_date_dialog);
		initView();
	}

	public void initView() {
		wheelViews[0] = (WheelView) findViewById(R.id.date_wheel_one);
		wheelViews[1] = (WheelView) findViewById(R.id.date_wheel_two);
		wheelViews[2] = (WheelView) findViewById(R.id.date_wheel_three);
		findViewById(R.id.date_cancel).setOnClickListener(this);
		findViewById(R.id.date_ok).setOnClickListener(this);
		Date date = new Date();
		Calendar caMax = Calendar.getInstance();
		final int yearMax = caMax.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added to get 1 to 12.
		final int monthMax = caMax.get(Calendar.MONTH) + 1;
		final int dayMax = caMax.get(Calendar.DAY_OF_MONTH);
		lists[7] = new ArrayList<String>();
		for (int i = 1; i <= monthMax; i++) {
			lists[7].add(i + "");
		}
		lists[8] = new ArrayList<String>();
		for (int i = 1; i <= dayMax; i++) {
			lists[8].add(i + "");
		}
		// Date.getYear counts from 1900, so 1900 is added back to get the calendar year.
		final int yearInt = date.getYear() + 1900;
		LogUtil.logMsg("yeal", "yeal=" + yearInt);
		lists[0] = new ArrayList<String>();
		// Descending order means index i holds yearInt minus i, which the year wheel's start index
		// relies on.
		for (int i = 0; i < 100; i++) {
			lists[0].add(yearInt - i + "");
		}
		lists[1] = new ArrayList<String>();
		for (int i = 1; i <= 12; i++) {
			lists[1].add(i + "");
		}
		lists[2] = new ArrayList<String>();
		for (int i = 1; i <= 31; i++) {
			lists[2].add(i + "");
		}
		lists[3] = new ArrayList<String>();
		for (int i = 1; i <= 30; i++) {
			lists[3].add(i + "");
		}
		lists[4] = new ArrayList<String>();
		for (int i = 1; i <= 29; i++) {
			lists[4].add(i + "");
		}
		lists[5] = new ArrayList<String>();
		for (int i = 1; i <= 28; i++) {
			lists[5].add(i + "");
		}
		String monthInteger = "1";
		String dayInteger = "1";
		if (null != dateStr && dateStr.length() > 0) {
			Calendar ca = Calendar.getInstance();
			// dateStr must be plain decimal milliseconds; anything else makes parseLong throw
			// NumberFormatException.
			ca.setTimeInMillis(Long.parseLong(dateStr));
			year = ca.get(Calendar.YEAR) + "";
			monthInteger = (ca.get(Calendar.MONTH) + 1) + "";
			month = monthInteger;
			dayInteger = ca.get(Calendar.DAY_OF_MONTH) + "";
			day = dayInteger;
			LogUtil.logMsg("aaaa", "aa  year=" + year + ":" + month + ":" + day);

		} else {
			// With no date given, the picker starts 20 years back, on 1 January.
			year = (yearInt - 20) + "";
			month = "1";
			day = "1";
		}

		wheelViews[0].setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				LogUtil.logMsg("aaa", "aaa=" + selectedIndex + " postion=" + lists[0].get(selectedIndex - 1)
						+ " item=" + item);
				year = item;
				// Picking the current year narrows the month wheel to lists[7] and first pulls a
				// later month down, e.g. month 9 with monthMax 5 becomes 5, so the start index
				// month minus 1 stays inside the shorter list.
				if ((yearMax + "").equalsIgnoreCase(year)) {
					if (Integer.parseInt(month) > monthMax) {
						month = monthMax + "";
					}
					wheelViews[1].setItems(lists[7], Integer.parseInt(month) - 1);
				} else {
					wheelViews[1].setItems(lists[1], Integer.parseInt(month) - 1);
				}

				// Only the current month or later within the current year gets the day list that
				// stops at today.
				if ((yearMax + "").equalsIgnoreCase(item) && Integer.parseInt(month) >= monthMax) {
					setDayItems(lists[8]);
				} else {
					// On a year change, the day list is rebuilt for the selected month; only
					// February's list depends on the year.
					if ("2".equals(month)) {
						if (isLeapYear(Integer.parseInt(year))) {
							setDayItems(lists[4]);
						} else {
							setDayItems(lists[5]);
						}
					} else {
						setDayItems(dayListOf(month));
					}
				}
			}
		});

		wheelViews[1].setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				LogUtil.logMsg("aaa", "aaa=" + selectedIndex + " postion=" + lists[1].get(selectedIndex - 1)
						+ " item=" + item);
				month = item;
				// This is the same cut-off as in the year listener; otherwise the day count
				// follows the month, with February checked against the selected year.
				if ((yearMax + "").equalsIgnoreCase(year) && Integer.parseInt(month) >= monthMax) {
					setDayItems(lists[8]);
				} else {
					if ("1".equals(month) || "3".equals(month) || "5".equals(month) || "7".equals(month)
							|| "8".equals(month) || "10".equals(month) || "12".equals(month)) {
						setDayItems(lists[2]);
					} else {
						if ("2".equals(month)) {
							if (isLeapYear(Integer.parseInt(year))) {
								setDayItems(lists[4]);
							} else {
								setDayItems(lists[5]);
							}
						} else {
							setDayItems(lists[3]);
						}
					}
				}
			}
		});

		wheelViews[2].setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				LogUtil.logMsg("aaa", "aaa=" + selectedIndex + " postion=" + lists[2].get(selectedIndex - 1)
						+ " item=" + item);
				day = item;
			}
		});

		// The wheels are filled day, month, year; dayListOf reads the year field, which both
		// branches above have already set. The year index is yearInt minus the year, e.g. the
		// default 20 years back lands on index 20.
		wheelViews[2].setItems(dayListOf(monthInteger), Integer.parseInt(dayInteger) - 1);
		wheelViews[1].setItems(lists[1], Integer.parseInt(monthInteger) - 1);
		wheelViews[0].setItems(lists[0], yearInt - Integer.parseInt(year));

	}

	public interface OnClickListening {
		public void onOkClick(String year, String month, String day);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date_cancel:
			cancel();
			break;
		case R.id.date_ok:
			// Passes the last values stored by the listeners, or the initial ones if no wheel was
			// moved.
			onClickListening.onOkClick(year, month, day);
			cancel();
			break;

		default:
			break;
		}
	}

	public boolean isLeapYear(int year) {
		// Gregorian rule: 1900 is not a leap year, 2000 is.
		return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
	}

	private void setDayItems(List<String> list) {
		// Clamps the kept day to the new list's length, e.g. day 31 moving to a 30-day month
		// becomes 30 and is selected at index 29.
		if (Integer.parseInt(day) > list.size()) {
			day = list.size() + "";
		}
		wheelViews[2].setItems(list, Integer.parseInt(day) - 1);
	}

	/**
	 * Returns one of the shared day lists; February depends on the year field, so that field must
	 * already be set.
	 */
	private List<String> dayListOf(String month) {
		if ("2".equals(month)) {
			return isLeapYear(Integer.parseInt(year)) ? lists[4] : lists[5];
		}
		if ("4".equals(month) || "6".equals(month) || "9".equals(month) || "11".equals(month)) {
			return lists[3];
		}
		return lists[2];
	}
}
