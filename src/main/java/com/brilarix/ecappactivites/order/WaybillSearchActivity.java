/*
 * Lets the user look up a waybill by typing its number, by tapping a number saved from earlier
 * searches, or by opening the scan screen. Searches open WaybillFollowActivity with the number
 * under "WaybillNo" and type 1. viewDidLoad wires up the top bar, the buttons and the history list
 * once the layout is set. onResume stamps a start time, and onPause stamps an end time and posts
 * both times alongside the analytics page calls.
 */
package com.brilarix.ecappactivites.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappactivites.common.ScanActivity;
import com.brilarix.ecappdatamodel.WaybillRepository;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.PageTopBar.TopBarClickListener;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class WaybillSearchActivity extends Activity implements
		OnClickListener {
	
	private LinearLayout llContainer;
	private EditText etWaybillNo;
	private LinearLayout loadingView;
	
	/**
	 * The visible period in the helper's double time form; actDate is set in onResume, which runs
	 * before each onPause that reads it.
	 */
	private double actDate;
	private double endDate;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hides the loading view first. A result goes ahead only when what is 0 and the JSON
			// body is valid. If arg1 is 100, the follow page opens for the number currently in the
			// text field, not one carried in the message.
			String responseText = msg.getData().getString("ResponseText");
			loadingView.setVisibility(View.GONE);
			if (msg.what == 0
					&& WebDataRequestHelper.validateJsonResponse(responseText)) {
				JSONObject responseJson = WebDataRequestHelper.getJsonObject(responseText);
				if(!WebDataRequestHelper.validateJsonObject(responseJson, WaybillSearchActivity.this)){
					// A response whose object fails validation is treated as no matching result.
					AppHelper.ShowToast("亲，没有查找到相关信息哦~");
				} else {
					try {
						Intent newpage = null;
						switch (msg.arg1) {
						case 100:
							newpage = new Intent(WaybillSearchActivity.this, WaybillFollowActivity.class);
							newpage.putExtra("WaybillNo", etWaybillNo.getText().toString());
							newpage.putExtra("type", 1);
							startActivity(newpage);
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				AppHelper.ShowToast(getResources().getString(R.string.toast_text10));
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void finish() {

		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waybill_search);
		viewDidLoad();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 添加app使用时长统计
		MobclickAgent.onPageStart("WaybillSearchActivity");
		MobclickAgent.onResume(this);
		actDate = AppHelper.getDoubleFromDateTime(new Date());
	}

	@Override
	public void onPause() {
		super.onPause();
		// 添加app使用时长统计
		MobclickAgent.onPageEnd("WaybillSearchActivity");
		MobclickAgent.onPause(this);
		endDate = AppHelper.getDoubleFromDateTime(new Date());
		WebDataRequest.doPost(108, actDate, endDate);
	}

	/**
	 * Must run after setContentView, because every view here is looked up in that layout.
	 */
	public void viewDidLoad() {
		PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void RightBtnClicked() {

			}

			@Override
			public void LeftBtnClicked() {
				finish();
			}
		});

		((ImageView) findViewById(R.id.waybillSearch_btnScan))
				.setOnClickListener(this);
		((ImageView) findViewById(R.id.waybillSearch_btnVoice))
				.setOnClickListener(this);
		((Button) findViewById(R.id.waybill_btnSearch))
				.setOnClickListener(this);
		
		etWaybillNo = (EditText) findViewById(R.id.waybill_etWaybillNo);
		llContainer = (LinearLayout) findViewById(R.id.waybill_searchedBills);
		
		ArrayList<String> searchedBills = WaybillRepository.getSearchedBills();
		// The history header is shown only when at least one saved number exists.
		if(searchedBills.size()>0){
			((TextView) findViewById(R.id.waybill_searchedText)).setVisibility(View.VISIBLE);
		}
		else{
			((TextView) findViewById(R.id.waybill_searchedText)).setVisibility(View.GONE);
		}
		for(int i=0;i<searchedBills.size();i++){
			TextView tvSearchedBill = new TextView(this);
			tvSearchedBill.setText(searchedBills.get(i));
			tvSearchedBill.setPadding(10, 10, 10, 10);
			tvSearchedBill.setTextColor(getResources().getColor(R.color.blue_color));
			tvSearchedBill.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			// Each history entry opens the follow page using its own displayed text as the waybill
			// number.
			tvSearchedBill.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent newpage = new Intent(WaybillSearchActivity.this, WaybillFollowActivity.class);
					newpage.putExtra("WaybillNo", ((TextView)v).getText().toString());
					newpage.putExtra("type", 1);
					startActivity(newpage);
				}
			});
			llContainer.addView(tvSearchedBill);
		}
		
		loadingView = (LinearLayout) findViewById(R.id.loading_view);
	}

	@Override
	public void onClick(View v) {
		Intent newpage = null;
		// Only the scan case builds an Intent here; the search case starts its own activity in
		// onSearchClicked, so newpage stays null and nothing starts twice.
		switch (v.getId()) {
		case R.id.waybillSearch_btnScan:
			newpage = new Intent(this, ScanActivity.class);
			newpage.putExtra("type", 1);
			break;
		case R.id.waybill_btnSearch:
			onSearchClicked();
			break;
		}
		if (newpage != null)
			startActivity(newpage);
	}

	private void onSearchClicked() {
		String no = etWaybillNo.getText().toString();
		// A null or empty entry shows a prompt toast and starts nothing.
		if (AppHelper.isNullOrEmpty(no))
			AppHelper.ShowToast(getString(R.string.toast_text9));
		else {
			Intent newpage = new Intent(WaybillSearchActivity.this,
					WaybillFollowActivity.class);
			newpage.putExtra("WaybillNo", no);
			newpage.putExtra("type", 1);
			startActivity(newpage);
		}
	}

}
