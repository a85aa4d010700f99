/*
 * Lets the user pick a province, city and area from three linked wheels filled from a list of
 * ProvinceBean, where each province holds its cities and each city holds its areas. A selection on
 * one wheel reloads the wheels below it and resets them to their first entry, keeping the stored
 * positions and names in step. OK then looks up the area code at those positions and hands all
 * four values to the caller before cancelling. The initial lookups need at least one province,
 * city and area in the list.
 */
package com.brilarix.dpapp.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.AreaBean;
import com.brilarix.dpapp.domain.CityBean;
import com.brilarix.dpapp.domain.ProvinceBean;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.ui.view.timewheelview.WheelView;

import java.util.List;

public class AddressCityDialog extends Dialog implements View.OnClickListener{
	
	private String provinceStr;
	private String cityStr;
	private String areaStr;
	private String areaCode;
	/**
	 * Zero-based indexes into list, its citys and their areas, kept in step with the wheels by the
	 * three listeners.
	 */
	private int provincePos;
	private int cityPos;
	private int areaPos;
	private WheelView[] wheelViews = new WheelView[3];
	private WheelView.OnWheelViewListener cityListener;
	private List<ProvinceBean> list;
	
	OnClickListening onClickListening = null;
	public interface OnClickListening{
		public void onOkClick(String pro, String city, String area, String areaCode);
	}
	public AddressCityDialog(Context context,int theme,List<ProvinceBean> list,
			OnClickListening onClickListening) {
		super(context,theme);
		this.onClickListening = onClickListening;
		this.list = list;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_address_city_dialog);
		
		initView();
	}
	
	public void initView() {
		wheelViews[0] = (WheelView) findViewById(R.id.city_wheel_one);
		wheelViews[1] = (WheelView) findViewById(R.id.city_wheel_two);
		wheelViews[2] = (WheelView) findViewById(R.id.city_wheel_three);
		findViewById(R.id.city_cancel).setOnClickListener(this);
		findViewById(R.id.city_ok).setOnClickListener(this);
		// All three wheels start at position 0, so the first province, its first city and that
		// city's first area are shown and stored as the current choice.
		provincePos = 0;
		cityPos = 0;
		areaPos = 0;
		wheelViews[0].setItems(list, onObjectToString);
		wheelViews[1].setItems(list.get(provincePos).citys, onObjectToString);
		wheelViews[2].setItems(list.get(provincePos).citys.get(cityPos).areas, onObjectToString);
		
		provinceStr = list.get(provincePos).province_name;
		cityStr = list.get(provincePos).citys.get(cityPos).city_name;
		areaStr = list.get(provincePos).citys.get(cityPos).areas.get(areaPos).area_name;
		
		wheelViews[0].setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// The wheel's index is one above the list position. The province listener passes 1
				// for the first city, which the city listener turns into cityPos 0.
				provincePos = selectedIndex - 1;
				// The reloaded city wheel shows its first city, so the city and area follow it.
				wheelViews[1].setItems(list.get(provincePos).citys, onObjectToString);
				provinceStr = item;
				// Reuses the city listener to reset cityPos to 0, reload the area wheel and take
				// its first area. cityListener is assigned further down in initView, before any
				// selection can call this.
				cityListener.onSelected(1, list.get(provincePos).citys.get(0).city_name);
			}
		});
		
		wheelViews[1].setOnWheelViewListener(cityListener = new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				cityPos = selectedIndex - 1;
				wheelViews[2].setItems(list.get(provincePos).citys.get(cityPos).areas, onObjectToString);
				cityStr = item;
				areaPos = 0;
				areaStr = list.get(provincePos).citys.get(cityPos).areas.get(0).area_name;
			}
		});
		
		wheelViews[2].setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				areaPos = selectedIndex - 1;
				areaStr = item;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city_cancel:
			AddressCityDialog.this.cancel();
			break;
		case R.id.city_ok:
			LogUtil.logMsg("1", "1="+provinceStr+" 2="+cityStr+" 3="+areaStr);
			// The area code is looked up here from the current three positions rather than stored
			// on each selection.
			areaCode = list.get(provincePos).citys.get(cityPos).areas.get(areaPos).area_code;
			onClickListening.onOkClick(provinceStr, cityStr, areaStr,areaCode);
			AddressCityDialog.this.cancel();
			break;
		}
	}
	
	WheelView.OnObjectToString onObjectToString = new WheelView.OnObjectToString() {
		@Override
		public String onObjectToString(Object object) {
			if(object instanceof ProvinceBean){
				return ((ProvinceBean)object).province_name;
			}else if(object instanceof CityBean){
				return ((CityBean)object).city_name;
			}else if(object instanceof AreaBean){
				return ((AreaBean)object).area_name;
			}
			// Any other type gets null as its label.
			return null;
		}
	};
}
