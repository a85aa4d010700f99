/*
 * Tools tab fragment: it inflates a layout with four tappable rows and routes every tap to its own
 * onClick, which chooses the activity to open from the tapped view's id. The time between onResume
 * and onPause is posted with code 106. setMarker shows or hides ivDot according to config key 21,
 * and because it is public it can be called from outside the fragment.
 */
package com.brilarix.ecappactivites.tools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.ConfigRepository;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.WebDataRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class MyToolsFragment extends Fragment implements View.OnClickListener {

	private View layout;
	private ImageView ivDot;
	
	private double actDate;
	
	private double endDate;
	
	@Override
	public void onResume() {
		// The start time is taken before super.onResume and paired with endDate in onPause.
		MobclickAgent.onPageStart("MyToolsFragment"); // 统计页面
		actDate = AppHelper.getDoubleFromDateTime(new Date());
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyToolsFragment");
		
		endDate = AppHelper.getDoubleFromDateTime(new Date());
		WebDataRequest.doPost(106, actDate, endDate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container there is nothing to attach to, so no view is built, viewDidLoad does
		// not run and layout stays unset.
		if (container == null) {
            return null;
        }else {
            layout = inflater.inflate(R.layout.fragment_my_tools, container, false);
            viewDidLoad();
            
            return layout;
        }
	}
	
	/**
	 * 完成ViewController逻辑
	 */
	public void viewDidLoad() {
		
		// All four rows share this fragment as their listener, and onClick tells them apart by
		// view id.
		LinearLayout layoutPriceCompute = (LinearLayout) layout.findViewById(R.id.myTool_btnPriceCompute);
		layoutPriceCompute.setOnClickListener(this);
		
		LinearLayout layoutForbiden = (LinearLayout) layout.findViewById(R.id.myTool_btnProductForbiden);
		layoutForbiden.setOnClickListener(this);
		
		LinearLayout layoutIntro = (LinearLayout) layout.findViewById(R.id.myTool_btnBussinessIntro);
		layoutIntro.setOnClickListener(this);
		
		LinearLayout layoutIncrement = (LinearLayout) layout.findViewById(R.id.myTool_btnIncrement);
		layoutIncrement.setOnClickListener(this);
		
		setMarker();
	}
	
	public void setMarker() {
		// Does nothing while ivDot is null; otherwise a nonzero key 21 shows the dot and zero
		// hides it.
		if (ivDot != null) {
			if (AppHelper.computeNumber(ConfigRepository.getConfig("21")) != 0) {
				ivDot.setVisibility(View.VISIBLE);
			} else {
				ivDot.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent newpage = null;
		
		switch (v.getId()) {
		case R.id.myTool_btnPriceCompute:
			newpage = new Intent(getActivity(), PriceComputeActivity.class);
			break;
			
		case R.id.myTool_btnProductForbiden:
			// 禁运品信息
			newpage = new Intent(getActivity(), BulletinDetailActivity.class);
			// A fixed bulletin id is passed to the detail page as the BulletinId extra.
			newpage.putExtra("BulletinId", "10000000100010001000120000000001");
			break;
			
		case R.id.myTool_btnBussinessIntro:
			// 业务简介
			newpage = new Intent(getActivity(), TransportActivity.class);
			break;
			
		case R.id.myTool_btnIncrement:
			// 增值业务简介
			newpage = new Intent(getActivity(), ValueAddedActivity.class);
			break;
		}
		
		// An id outside the four cases leaves newpage null, so no activity starts.
		if (newpage != null) {
			startActivity(newpage);
		}
	}
	
}
