/*
 * Feedback entry page: the user types text, and the submit button posts it as JSON to
 * /tools/feedback_add.jspa. A loading view stays visible until the handler gets the reply, and a
 * validated reply opens FeedsBackSuccessActivity. The top bar's right button opens
 * FeedsBackListActivity and its left button closes the page. Each resume and pause pair posts the
 * visible time span with code 124, and each resume also re-reads config key 21 to choose the right
 * button's background.
 */
package com.brilarix.ecappactivites.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.ConfigRepository;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONObject;

public class FeedsBackActivity extends Activity {
	
	/**
	 * Set on every onResume and paired with endDate in onPause, so each pause reports the span
	 * since the latest resume.
	 */
	private double actDate;
	
	private double endDate;

	private EditText tvContent;
	
	private LinearLayout loading;
	
	private PageTopBar topbar;
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FeedsBackActivity"); // 统计页面
		MobclickAgent.onResume(this);
		
		actDate = AppHelper.getDoubleFromDateTime(new Date());
		
		// Runs on every resume, so a change to config key 21 made while another page was in front
		// shows on return, such as the list page setting it to "0".
		setMarker();
	 }
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FeedsBackActivity");
		MobclickAgent.onPause(this);
		
		endDate = AppHelper.getDoubleFromDateTime(new Date());
		WebDataRequest.doPost(124, actDate, endDate);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feeds_back);
		
		viewDidLoad();
	}
	
	/**
	 * 完成ViewController逻辑
	 */
	public void viewDidLoad() {
		topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {
			
			@Override
			public void RightBtnClicked() {
				Intent newpage = new Intent(FeedsBackActivity.this, FeedsBackListActivity.class);
				startActivity(newpage);
			}
			
			@Override
			public void LeftBtnClicked() {
				finish();
			}
		});
		Button submit = (Button) findViewById(R.id.btn_Submit);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// 判断参数合法性
				if (AppHelper.isNullOrEmpty(tvContent.getText().toString())) {
					Toast.makeText(FeedsBackActivity.this, "请写下你的问题或意见!", Toast.LENGTH_LONG).show();
					
					return;
				}
				
				// Shown before the request is sent and hidden in the handler for every reply,
				// whether it succeeds or not.
				loading.setVisibility(View.VISIBLE);
				// JSONObject.quote wraps the text in quotes and escapes it, so input such as a"b
				// is sent as {"content":"a\"b"} and cannot break the body.
				WebDataRequest.requestPost(100, handler, "/tools/feedback_add.jspa", 
						"{\"content\":" + JSONObject.quote(tvContent.getText().toString()) + "}");
			}
		});
		
		// Looked up after the click listener is set; the listener reads it only when tapped, and
		// by then it is assigned.
		tvContent = (EditText) findViewById(R.id.feedback_etContent);
		loading = (LinearLayout) findViewById(R.id.loading_view);
		
		setMarker();
	}
	
	private void setMarker() {
		if (topbar != null) {
			// A nonzero value of config key 21 selects the _m variant of the right-button
			// background, and zero selects the plain one.
			if (AppHelper.computeNumber(ConfigRepository.getConfig("21")) != 0) {
				topbar.setRightBg(R.drawable.right_btn_selector_m);
			} else {
				topbar.setRightBg(R.drawable.right_btn_selector);
			}
		}
	}
	
	/**
	 * 访问网络结果异步处理
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();	
			String responseText = bd.getString("ResponseText");
			
			loading.setVisibility(View.GONE);
			
			// The success page opens only when what is 0 and both the text and the JSON object
			// validate; any other reply just hides the loading view.
			if (msg.what == 0 && WebDataRequestHelper.validateJsonResponse(responseText)) {
				JSONObject responseJson = WebDataRequestHelper.getJsonObject(responseText);
				if (WebDataRequestHelper.validateJsonObject(responseJson, FeedsBackActivity.this)) {
					Intent newpage = new Intent(FeedsBackActivity.this, FeedsBackSuccessActivity.class);
					startActivity(newpage);
				}
			}
				
			super.handleMessage(msg);
		}
	};
	
}
