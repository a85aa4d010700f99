/*
 * Shows the member's total credits, fetched fresh from the profile endpoint. onCreate shows the
 * loading overlay, looks up the views, then sends the request with code 100. The handler hides the
 * overlay and checks the response. It passes the detail object to the AppConfig singleton's
 * getProfile, and loadData then reads TotalCredits back from that singleton. The two buttons get
 * their click handlers only inside loadData, so until a profile arrives they do nothing; exchange
 * closes the screen and get opens GetCreditsActivity.
 */
package com.brilarix.ecappactivites.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecapphelper.AppConfig;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.SwipeBackActivity;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCreditsActivity extends SwipeBackActivity {

	private TextView tvCredit;
	private LinearLayout loadingView;

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page view and session that onResume starts, keeping the analytics calls paired.
		MobclickAgent.onPageEnd("MyCreditsActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_credits);
		loadingView = (LinearLayout)findViewById(R.id.loading_view);
		loadingView.setVisibility(View.VISIBLE);
		viewDidLoad();
		// The 100 passed here comes back as msg.arg1 and selects the handler's switch case;
		// viewDidLoad runs first so tvCredit exists when the reply is bound.
		WebDataRequest.requestGet(100, handler, "/member/profile_detail.jspa");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyCreditsActivity");
		MobclickAgent.onResume(this);
	}

	public void viewDidLoad() {
		PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener(){
			@Override
			public void RightBtnClicked() {}

			@Override
			public void LeftBtnClicked() {
				finish();
			}});

		tvCredit = (TextView) findViewById(R.id.myCredits_credit);
	}

	public void loadData() {
		AppConfig config = AppConfig.sharedInstance();
		// TotalCredits is only current after config.getProfile has run in the handler, so this
		// must follow that call.
		tvCredit.setText(String.valueOf(config.TotalCredits));
		
		TextView btnExchange = (TextView)findViewById(R.id.myCredits_btnExchange);
		btnExchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView btnGet = (TextView)findViewById(R.id.myCredits_btnGet);
		btnGet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newpage = new Intent(MyCreditsActivity.this, GetCreditsActivity.class);
				startActivity(newpage);
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String responseText = msg.getData().getString("ResponseText");
			JSONObject json;
			// Hidden before any check so neither a failure nor a success leaves the spinner up.
			loadingView.setVisibility(View.GONE);
			// what 0 marks a completed request; a non-zero code or a body that fails validation
			// only shows a toast and leaves the credit text unset.
			if (msg.what != 0 || !WebDataRequestHelper.validateJsonResponse(responseText)) {
				AppHelper.ShowToast(getResources().getString(R.string.toast_text10));
			} else {
				json = WebDataRequestHelper.getJsonObject(responseText);
				//返回数据验证
				if (WebDataRequestHelper.validateJsonObject(json, MyCreditsActivity.this)) {
					try
					{
						// arg1 carries the request code given to requestGet; only 100 is handled,
						// any other code is ignored.
						switch (msg.arg1) {
							case 100:
								json = json.getJSONObject("detail");
								loadingView.setVisibility(View.GONE);
								AppConfig config = AppConfig.sharedInstance();
								config.getProfile(json);

								loadData();
								break;
						}
					} catch (JSONException e) {
						// Thrown, for example, when detail is absent; the credit stays blank and
						// the buttons stay unwired.
						e.printStackTrace();
					}
				}
			}
			super.handleMessage(msg);
		}
	};
}
