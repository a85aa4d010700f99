/*
 * Shows one month's component breakdown as a pie chart, with text for the selected slice. The
 * month lives in currentYear and currentMonth. The previous and next buttons and a wheel date
 * picker each change it and then call setMonth, which relabels the header and both buttons and
 * calls getReport. getReport sends a GET for the first to the last day of that month. The reply
 * reaches the handler, which parses it into a new SelfAnalysisModel, shows or hides the content
 * area and calls setData to bind the pie. onResume and onPause record timestamps that are posted
 * together on each pause.
 */
package com.brilarix.ecappactivites.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.SelfAnalysisModel;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.PageTopBar.TopBarClickListener;
import com.brilarix.ecapphelper.PieView;
import com.brilarix.ecapphelper.PieView.PieEventListener;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.brilarix.wheelview.DatePickWheelDialog;
import com.brilarix.wheelview.DatePickWheelDialog.OnChangedListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class SelfAnalysisActivity extends Activity implements OnClickListener{

	private PieView pieView;
	private TextView tvContent1;
	private TextView tvContent2;
	private TextView tvCurrentMonth;
	private Button btnPreMonth;
	private Button btnNextMonth;
	/**
	 * Replaced by a new instance on each successful reply; the pie listener reads this field when
	 * a slice is tapped, so it always uses the latest report.
	 */
	private SelfAnalysisModel selfAnalysisModel;
	private LinearLayout contentContainer;
	private LinearLayout loading;
	/**
	 * Zero-based month as Calendar.MONTH gives it (0 to 11); one is added wherever it is shown or
	 * sent.
	 */
	private int currentMonth;
	private int currentYear;
	private DatePickWheelDialog datePicker;
	
	/**
	 * Set in onResume and paired with endDate from onPause, so each visible span is posted once.
	 */
	private double actDate;
	private double endDate;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SelfAnalysisActivity"); 
        MobclickAgent.onResume(this);
        actDate = AppHelper.getDoubleFromDateTime(new Date());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SelfAnalysisActivity"); 
        MobclickAgent.onPause(this);
        endDate = AppHelper.getDoubleFromDateTime(new Date());
		// Posts the fixed code 126 with the start and end timestamps of the span that just ended.
		WebDataRequest.doPost(126, actDate, endDate);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_analysis);
		viewDidLoad();
	}
	public void viewDidLoad(){
		PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new TopBarClickListener() {
			public void RightBtnClicked() {}
			public void LeftBtnClicked() {
				finish();
			}
		});
		
		pieView = (PieView) findViewById(R.id.pie_view);
		tvContent1 =(TextView) findViewById(R.id.txt1);
		tvContent2 =(TextView) findViewById(R.id.txt2);
		tvCurrentMonth=(TextView) findViewById(R.id.tvCurrentMonth);
		btnPreMonth=(Button) findViewById(R.id.btnPreMonth);
		btnNextMonth=(Button) findViewById(R.id.btnNextMonth);
		contentContainer=(LinearLayout) findViewById(R.id.contentContainer);
		btnPreMonth.setOnClickListener(this);
		btnNextMonth.setOnClickListener(this);
		tvCurrentMonth.setOnClickListener(this);
		loading = (LinearLayout)findViewById(R.id.loading_view);
		// Starts on today's year and month; setMonth then issues the first report request.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		currentYear=cal.get(Calendar.YEAR);
		currentMonth=cal.get(Calendar.MONTH);
		setMonth();
	}
	
	/**
	 * Runs after every successful parse, so the pie resources and listener are set again for each
	 * new model.
	 */
	public void setData(){
		pieView.setResouces(selfAnalysisModel);
		pieView.setOnPieEventListener(new PieEventListener() {
			public void currentPie(int order){
				// The percentage is amount*100/totalAmount; for example, an amount of 30 out of a
				// total of 120 shows 25.
				tvContent1.setText(selfAnalysisModel.componentList.get(order).componentName
						+"\t\t\t\t\t\t\t\t"+selfAnalysisModel.componentList.get(order).amount*100/selfAnalysisModel.totalAmount+"%");
				tvContent2.setText(selfAnalysisModel.componentList.get(order).amount+"\u934f\ufffd");
			};
			
			@Override
			public void centerClicked() {
				// A centre tap opens the bill list for the shown month as strings, with the month
				// made one-based: index 2 is sent as "3".
				Intent newpage = new Intent(SelfAnalysisActivity.this,BillReportListActivity.class);
				newpage.putExtra("year", ""+currentYear);
				newpage.putExtra("month",""+( currentMonth+1));
				startActivity(newpage);
			}
		});
		
	}
	/**
	 * Built while the activity is constructed on the main thread, so replies are handled on the UI
	 * thread and can touch views. The spinner is hidden for every message, but only what == 0 with
	 * a valid JSON body is parsed.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String responseText =  msg.getData().getString("ResponseText");
			loading.setVisibility(View.GONE);
			if(msg.what == 0 ){
				if(WebDataRequestHelper.validateJsonResponse(responseText)){
					JSONObject responseJson = WebDataRequestHelper.getJsonObject(responseText);
					if(WebDataRequestHelper.validateJsonObject(responseJson, SelfAnalysisActivity.this)){
						selfAnalysisModel=null;
						selfAnalysisModel = new SelfAnalysisModel();
						selfAnalysisModel.loadWithJsonObject(responseJson.optJSONObject("detail"));
						// A null or empty component list hides the content area, but setData still
						// runs on the new model.
						if(selfAnalysisModel.componentList!=null&&selfAnalysisModel.componentList.size()>0){
							contentContainer.setVisibility(View.VISIBLE);
						}else{
							contentContainer.setVisibility(View.GONE);
						}
						setData();
					}
				}
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Setting day 1 before getActualMaximum gives the month's length, for example 29 for February
	 * in a leap year.
	 */
	private void getReport(){
		Calendar cal = Calendar.getInstance();
		cal.set(currentYear, currentMonth, 1);
		int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Month and day are not zero-padded: index 2 of year Y gives "Y-3-1 00:00:00" to "Y-3-31
		// 23:59:59". The spaces are then replaced with %20 so that the query can go into the URL.
		String body = String.format("/tools/report_by_component.jspa?date_from=%s&date_to=%s&page_index=1&page_size=100",
				String.format("%d-%d-%d 00:00:00",currentYear,currentMonth+1,1),
				String.format("%d-%d-%d 23:59:59",currentYear,currentMonth+1,maxDay)).replaceAll(" ", "%20");
		loading.setVisibility(View.VISIBLE);
		// Shows the spinner, then sends the request with code 100; the reply comes back through
		// handler.
		WebDataRequest.requestGet(100, handler, body );
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPreMonth:
			setPreMonth();
			break;
		case R.id.tvCurrentMonth:
			showDatePicker();
			break;
		case R.id.btnNextMonth:
			setNextMonth();
			break;
		default:
			break;
		}
	}
	/**
	 * Neighbour labels come from Calendar arithmetic, so they wrap: for month index 0, the
	 * previous button shows 12 and the next shows 2.
	 */
	private void setMonth(){
		tvCurrentMonth.setText(""+currentYear+"\u9a9e\ufffd"+(currentMonth+1)+"\u93c8\ufffd");
		Calendar cal = Calendar.getInstance();
		cal.set(currentYear, currentMonth, 1);
		cal.add(Calendar.MONTH, -1);
		btnPreMonth.setText(""+(cal.get(Calendar.MONTH)+1)+"\u93c8\ufffd");
		cal.add(Calendar.MONTH, 2);
		btnNextMonth.setText(""+(cal.get(Calendar.MONTH)+1)+"\u93c8\ufffd");
		getReport();
	}
	private void setPreMonth(){
		Calendar cal = Calendar.getInstance();
		// Day 1 is set before adding, so the step cannot skip a month from a long month's end;
		// January steps back to December of the year before.
		cal.set(currentYear, currentMonth, 1);
		cal.add(Calendar.MONTH, -1);
		currentYear=cal.get(Calendar.YEAR);
		currentMonth=cal.get(Calendar.MONTH);
		setMonth();
	}
	private void setNextMonth(){
		Calendar cal = Calendar.getInstance();
		cal.set(currentYear, currentMonth, 1);
		cal.add(Calendar.MONTH, 1);
		currentYear=cal.get(Calendar.YEAR);
		currentMonth=cal.get(Calendar.MONTH);
		setMonth();		
	}
	/**
	 * The dialog is created once and reused; its date and listener are set again on each opening.
	 */
	public void showDatePicker(){
		if(datePicker == null){
			datePicker = new DatePickWheelDialog(SelfAnalysisActivity.this, 1);
		}
		datePicker.setDate(currentYear, currentMonth,1);
		datePicker.setOnChangedListener(new OnChangedListener() {
			public void onChanged(int pi, int ci, int ai) {
				// pi and ci are stored unchanged, so ci becomes the zero-based month that setMonth
				// and getReport use.
				currentYear=pi;
				currentMonth=ci;
				setMonth();
				datePicker.dismiss();
			}
		});
		datePicker.showAtLocation(tvCurrentMonth, Gravity.BOTTOM, 0, 0);
	}
}
