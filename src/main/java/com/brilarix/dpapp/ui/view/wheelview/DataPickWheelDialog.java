/*
 * A popup with three linked wheels for picking a province, a city and an area from a nested list
 * of beans. Construction builds the wheels from the first province and its first city. Each
 * wheel's change listener records its index, and the province and city listeners rebuild the
 * wheels below them with shortened names. The confirm button passes the three indices to the
 * registered OnChangedListener without closing the popup, while cancel dismisses it. With column 2
 * the area wheel is hidden.
 */
package com.brilarix.dpapp.ui.view.wheelview;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.AreaBean;
import com.brilarix.dpapp.domain.CityBean;
import com.brilarix.dpapp.domain.ProvinceBean;
import com.brilarix.dpapp.tool.UiTool;
import com.brilarix.dpapp.ui.adapter.wheel.ArrayWheelAdapter;

import java.util.ArrayList;

public class DataPickWheelDialog extends PopupWindow {

	private final Context mContext;

	private WheelView wv_province;
	private WheelView wv_city;
	private WheelView wv_area;

	private ArrayList<ProvinceBean> provinces;

	private TextView btn_sure;
	private TextView btn_cancel;

	private OnChangedListener listener;

	/**
	 * A value of 2 hides the area wheel; no other value is tested.
	 */
	private int column;

	/**
	 * All three indices start at 0, matching the wheels built from the first province and city.
	 */
	private int provinceIndex;
	private int cityIndex;
	private int areaIndex = 0;

	public DataPickWheelDialog(Context context,
			ArrayList<ProvinceBean> provinces, int column) {
		super(context);
		this.mContext = context;
		this.provinces = provinces;
		this.column = column;
		initView();
	}

	/**
	 * 初始化，视画面
	 */
	protected void initView() {
		// With a null or empty list nothing is inflated and the wheels stay null, so the popup has
		// no content.
		if (provinces != null && provinces.size() > 0) {
			LayoutInflater mLayoutInflater = (LayoutInflater) this.mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mLayoutInflater.inflate(R.layout.view_picker, null);
			this.setContentView(view);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setFocusable(true);
			PaintDrawable dw = new PaintDrawable();
			this.setBackgroundDrawable(dw);
			this.setOutsideTouchable(true);
			findView(view);
			adjustView();
		}
	}

	private void adjustView() {
		// Must run after findView, which assigns the wheels. Sizes of 19 and 16 dp are converted
		// to pixels and written into each wheel's public size fields.
		int textSize = UiTool.dpToPx(mContext, 19);
		int itemTextSize = UiTool.dpToPx(mContext, 16);
		wv_area.TEXT_SIZE = textSize;
		wv_city.TEXT_SIZE = textSize;
		wv_province.TEXT_SIZE = textSize;
		wv_area.ITEM_TEXT_SIZE = itemTextSize;
		wv_city.ITEM_TEXT_SIZE = itemTextSize;
		wv_province.ITEM_TEXT_SIZE = itemTextSize;
	}

	private void findView(View view) {
		// Requires the first province to have at least one city; only its cities and that city's
		// areas are shown at first.
		ArrayList<CityBean> citys = this.provinces.get(0).citys;
		ArrayList<AreaBean> areas = citys.get(0).areas;
		String[] provinceStrings = new String[provinces.size()];
		String[] cityStrings = new String[citys.size()];
		String[] areaStrings = new String[areas.size()];
		for (int i = 0; i < provinces.size(); i++) {
			String province_name = provinces.get(i).province_name;
			// Names containing either of the two listed strings keep three characters and all
			// others keep two, so every name needs at least that many.
			if (province_name.contains("黑龙江") || province_name.contains("内蒙古")) {
				province_name = province_name.substring(0, 3);
			} else {
				province_name = province_name.substring(0, 2);
			}
			provinceStrings[i] = province_name;
		}
		for (int i = 0; i < citys.size(); i++) {
			String city_name = citys.get(i).city_name;
			// A name longer than five characters becomes its first four plus two dots, so a
			// seven-character name shows six characters; names of five or fewer stay whole.
			if (city_name.length() > 5) {
				city_name = city_name.substring(0, 4) + "..";
			}
			cityStrings[i] = city_name;
		}
		for (int i = 0; i < areas.size(); i++) {
			String area_name = areas.get(i).area_name;
			if (area_name.length() > 5) {
				area_name = area_name.substring(0, 4) + "..";
			}
			areaStrings[i] = area_name;
		}
		wv_province = (WheelView) view.findViewById(R.id.year);
		wv_province.setAdapter(new ArrayWheelAdapter<String>(provinceStrings));// 设置"省"的显示数据
		wv_city = (WheelView) view.findViewById(R.id.month);
		wv_city.setAdapter(new ArrayWheelAdapter<String>(cityStrings));// 设置"市"的显示数据
		wv_area = (WheelView) view.findViewById(R.id.day);
		wv_area.setAdapter(new ArrayWheelAdapter<String>(areaStrings));// 设置"区"的显示数据
		// The area wheel is only hidden: its listener stays attached and areaIndex is still
		// reported.
		if (column == 2) {
			wv_area.setVisibility(View.GONE);
		}

		btn_sure = (TextView) view.findViewById(R.id.btn_datetime_sure);
		btn_cancel = (TextView) view.findViewById(R.id.btn_datetime_cancel);

		// 添加"省"监听
		wv_province.addChangingListener(wheelListener_province);
		// 添加"市"监听
		wv_city.addChangingListener(wheelListener_city);
		// 添加"区"监听
		wv_area.addChangingListener(wheelListener_area);
		// Reports the stored indices and leaves the popup open; the listener decides whether to
		// dismiss it.
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onChanged(provinceIndex, cityIndex, areaIndex);
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	// 判断省
	private final OnWheelChangedListener wheelListener_province = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			provinceIndex = newValue;
			// Shows the new province's cities and the areas of its first city, so that province
			// needs at least one city. Both lower wheels are moved back to item 0.
			ArrayList<CityBean> citys = provinces.get(provinceIndex).citys;
			ArrayList<AreaBean> areas = citys.get(0).areas;
			String[] cityStrings = new String[citys.size()];
			String[] areaStrings = new String[areas.size()];
			for (int i = 0; i < citys.size(); i++) {
				String city_name = citys.get(i).city_name;
				if (city_name.length() > 5) {
					city_name = city_name.substring(0, 4) + "..";
				}
				cityStrings[i] = city_name;
			}
			for (int i = 0; i < areas.size(); i++) {
				String area_name = areas.get(i).area_name;
				if (area_name.length() > 5) {
					area_name = area_name.substring(0, 4) + "..";
				}
				areaStrings[i] = area_name;
			}
			wv_city.setAdapter(new ArrayWheelAdapter<String>(cityStrings));// 设置"市"的显示数据
			wv_city.setCurrentItem(0, true);// 初始化时显示的数据
			wv_area.setAdapter(new ArrayWheelAdapter<String>(areaStrings));// 设置"区"的显示数据
			wv_area.setCurrentItem(0, true);// 初始化时显示的数据
		}
	};

	// 判断市
	private final OnWheelChangedListener wheelListener_city = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			cityIndex = newValue;
			// Reads provinceIndex as set by the province listener, so the area list belongs to the
			// currently selected province.
			ArrayList<AreaBean> areas = provinces.get(provinceIndex).citys
					.get(cityIndex).areas;
			String[] areaStrings = new String[areas.size()];
			for (int i = 0; i < areas.size(); i++) {
				String area_name = areas.get(i).area_name;
				if (area_name.length() > 5) {
					area_name = area_name.substring(0, 4) + "..";
				}
				areaStrings[i] = area_name;
			}
			wv_area.setAdapter(new ArrayWheelAdapter<String>(areaStrings));// 设置"区"的显示数据
			wv_area.setCurrentItem(0, true);// 初始化时显示的数据
		}
	};

	// 判断区
	private final OnWheelChangedListener wheelListener_area = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			areaIndex = newValue;
		}
	};

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public interface OnChangedListener {
		void onChanged(int provinceIndex, int cityIndex, int areaIndex);
	}

	public void setOnChangedListener(OnChangedListener listener) {
		// Once a listener is stored, later calls are ignored and it cannot be replaced or cleared.
		if (this.listener == null) {
			this.listener = listener;
		}
	}
}
