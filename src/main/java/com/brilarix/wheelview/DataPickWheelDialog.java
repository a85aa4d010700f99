/*
 * Shows province, city and area wheels in a popup, fed by a province list whose nested city and
 * area lists supply the lower wheels. The three index fields follow the wheel positions; a change
 * on one wheel resets the indices below it and rebuilds the lower wheels' adapters, so the fields
 * always point at an existing city. The confirm button only reports the three indices to the
 * listener and leaves closing to it, while cancel dismisses the popup.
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
import com.brilarix.ecappdatamodel.CityModel;
import com.brilarix.ecappdatamodel.ProvinceModel;

import java.util.ArrayList;

/**
 * 省、市、区三个滚轮（column 为 2 时不显示区）；“确定”把选中的下标交给监听者，由监听者关闭
 */
public class DataPickWheelDialog extends PopupWindow {

	public interface OnChangedListener {
		void onChanged(int provinceIndex, int cityIndex, int areaIndex);
	}

	/**
	 * Needs at least one province with at least one city, since the constructor builds the lower
	 * wheels for province 0 and city 0.
	 */
	private final ArrayList<ProvinceModel> provinces;
	private final WheelView wvCity, wvArea;
	private int provinceIndex, cityIndex, areaIndex;
	private OnChangedListener listener;

	public DataPickWheelDialog(Activity context, ArrayList<ProvinceModel> provinces, int column) {
		super(context);
		this.provinces = provinces;
		View view = context.getLayoutInflater().inflate(R.layout.view_picker, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		// The shared picker layout's year, month and day wheels serve here as the province, city
		// and area wheels.
		WheelView wvProvince = (WheelView) view.findViewById(R.id.year);
		wvCity = (WheelView) view.findViewById(R.id.month);
		wvArea = (WheelView) view.findViewById(R.id.day);
		String[] names = new String[provinces.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = provinces.get(i).ProvinceName;
		}
		wvProvince.setAdapter(new ArrayWheelAdapter<String>(names));
		showCities();
		// With column 2 the area wheel is only hidden; confirm still passes areaIndex along.
		if (column == 2) {
			wvArea.setVisibility(View.GONE);
		}
		wvProvince.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				provinceIndex = newValue;
				// City and area are reset before showCities because showAreas reads cityIndex:
				// going from city 5 of one province to a province with two cities would otherwise
				// ask for city 5 of a two-item list.
				cityIndex = 0;
				areaIndex = 0;
				showCities();
			}
		});
		wvCity.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				cityIndex = newValue;
				areaIndex = 0;
				showAreas();
			}
		});
		wvArea.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				areaIndex = newValue;
			}
		});
		view.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onChanged(provinceIndex, cityIndex, areaIndex);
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

	private void showCities() {
		ArrayList<CityModel> cities = provinces.get(provinceIndex).CityList;
		String[] names = new String[cities.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = cities.get(i).CityName;
		}
		wvCity.setAdapter(new ArrayWheelAdapter<String>(names));
		// Each new city list starts at its first row, matching the cityIndex of 0 set by the
		// province listener.
		wvCity.setCurrentItem(0, false);
		showAreas();
	}

	private void showAreas() {
		CityModel city = provinces.get(provinceIndex).CityList.get(cityIndex);
		String[] names = new String[city.AreaList.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = city.AreaList.get(i).AreaName;
		}
		wvArea.setAdapter(new ArrayWheelAdapter<String>(names));
		wvArea.setCurrentItem(0, false);
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}
}
