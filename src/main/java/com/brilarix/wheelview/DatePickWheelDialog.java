/*
 * Shows year, month and day wheels in a popup and keeps the chosen date in three fields that the
 * wheel listeners update. Years run from 1900 through the current year, so wheel index i is year
 * 1900 + i; months keep Calendar's 0-based numbering and days are stored 1-based. Each change of
 * year or month rebuilds the day wheel for that month's length, and setDate moves the wheels to a
 * given date. Confirm only reports the fields, while cancel dismisses.
 */
package com.brilarix.wheelview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.ui.adapter.wheel.ArrayWheelAdapter;
import com.brilarix.dpapp.ui.view.wheelview.OnWheelChangedListener;
import com.brilarix.dpapp.ui.view.wheelview.WheelView;

import java.util.Calendar;

/**
 * 日期滚轮：mode 0 选年、月、日，mode 1 只选年、月。月份从 0 起（同 Calendar），“确定”把选中的日期交给监听者
 */
public class DatePickWheelDialog extends PopupWindow {

	public interface OnChangedListener {
		void onChanged(int year, int month, int day);
	}

	private static final int FIRST_YEAR = 1900;
	private final WheelView wvYear, wvMonth, wvDay;
	/**
	 * Starts at 1 January 1900, which is index 0 on every wheel.
	 */
	private int year = FIRST_YEAR, month, day = 1;
	private OnChangedListener listener;

	public DatePickWheelDialog(Activity context, int mode) {
		super(context);
		View view = context.getLayoutInflater().inflate(R.layout.view_picker, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		wvYear = (WheelView) view.findViewById(R.id.year);
		wvMonth = (WheelView) view.findViewById(R.id.month);
		wvDay = (WheelView) view.findViewById(R.id.day);
		String[] years = new String[Calendar.getInstance().get(Calendar.YEAR) - FIRST_YEAR + 1];
		for (int i = 0; i < years.length; i++) {
			years[i] = (FIRST_YEAR + i) + "年";
		}
		String[] months = new String[12];
		for (int i = 0; i < 12; i++) {
			months[i] = (i + 1) + "月";
		}
		wvYear.setAdapter(new ArrayWheelAdapter<String>(years));
		wvMonth.setAdapter(new ArrayWheelAdapter<String>(months));
		showDays();
		// Mode 1 only hides the day wheel; the listener still receives the day field.
		if (mode == 1) {
			wvDay.setVisibility(View.GONE);
		}
		wvYear.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				year = FIRST_YEAR + newValue;
				showDays();
			}
		});
		wvMonth.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				month = newValue;
				showDays();
			}
		});
		wvDay.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Wheel index 14 is the 15th.
				day = newValue + 1;
			}
		});
		view.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onChanged(year, month, day);
				}
			}
		});
		view.findViewById(R.id.btn_datetime_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** The days of the chosen month; a day beyond its end moves to the last day. */
	private void showDays() {
		Calendar calendar = Calendar.getInstance();
		// Day 1 is set so that the instance's current day cannot roll the month: day 31 with
		// February would move the calendar into March and count March's days.
		calendar.set(year, month, 1);
		int count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		String[] days = new String[count];
		for (int i = 0; i < count; i++) {
			days[i] = (i + 1) + "日";
		}
		wvDay.setAdapter(new ArrayWheelAdapter<String>(days));
		// Clamps the day for shorter months: day 31 with month 1 of 1990 becomes 28.
		day = Math.min(day, count);
		wvDay.setCurrentItem(day - 1, false);
	}

	public void setDate(int year, int month, int day) {
		// The fields are assigned before the wheels move, so the closing showDays sizes the day
		// wheel for the new month and places the new day there.
		this.day = day;
		this.year = year;
		this.month = month;
		wvYear.setCurrentItem(year - FIRST_YEAR, false);
		wvMonth.setCurrentItem(month, false);
		showDays();
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}
}
