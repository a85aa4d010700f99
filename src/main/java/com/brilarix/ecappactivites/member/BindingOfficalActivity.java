/*
 * Binds an official account to a Weibo login and then signs the user in. The uid, access token and
 * type come from the launching intent. Tapping bind checks the two fields and posts them with
 * those values, and the top bar's right button posts the same request with blank credentials. The
 * shared handler routes replies by request code in arg1: a 100 reply stores and saves the returned
 * token, then requests the profile as 200. The 200 reply loads the profile and goes home, so the
 * two requests always run in that order.
 */
package com.brilarix.ecappactivites.member;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brilarix.dpapp.R;
import com.brilarix.ecapphelper.AppConfig;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.PageTopBar.TopBarClickListener;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

//绑定官网账号
@SuppressLint("HandlerLeak")
public class BindingOfficalActivity extends Activity implements OnClickListener {
	private EditText etPhone, etPwd;
	/**
	 * Read from the "type" intent extra with 0 as default; it is written unquoted as the numeric
	 * "type" field of the binding body.
	 */
	private int type;
	/**
	 * Both come from the launching intent and are placed inside the template's own quotes in the
	 * binding body.
	 */
	private String wb_uid, access_token;
	private LinearLayout loadingView;

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BindingOfficalActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_offical);
		viewDidLoad();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BindingOfficalActivity");
		MobclickAgent.onResume(this);
	}

	public void viewDidLoad() {
		type = getIntent().getIntExtra("type", 0);
		wb_uid = getIntent().getStringExtra("wb_uid");
		access_token = getIntent().getStringExtra("access_token");

		PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void RightBtnClicked() {
				// The right button posts the binding request with empty name and password, which
				// JSONObject.quote turns into "" strings rather than leaving the fields out.
				getToken("", "");
			}

			@Override
			public void LeftBtnClicked() {
			}
		});

		((Button) findViewById(R.id.bindBtn)).setOnClickListener(this);

		etPhone = (EditText) findViewById(R.id.bindOffical_etPhone);
		etPwd = (EditText) findViewById(R.id.bindOffical_etPwd);
		loadingView = (LinearLayout) findViewById(R.id.loading_view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bindBtn:
			onClickBind();
			break;

		default:
			break;
		}
	}

	private void onClickBind() {
		String phone = etPhone.getText().toString();
		String pwd = etPwd.getText().toString();
		
		// Any empty field stops here with a toast, so no request is sent and the loading view is
		// never shown.
		if (AppHelper.isNullOrEmpty(phone)) {
			AppHelper.ShowToast("请输入官网帐号！");
			return;
		}
		
		if (AppHelper.isNullOrEmpty(pwd)) {
			AppHelper.ShowToast("请输入密码！");
			return;
		}

		getToken(phone, pwd);
	}

	private void getProfile() {
		// The first argument comes back in msg.arg1, which routes this reply to case 200 of the
		// handler.
		WebDataRequest.requestGet(200, handler, "/member/profile_detail.jspa");
	}

	private void getToken(String name, String pwd) {
		// The loading view stays up across both the binding and the profile request, and is hidden
		// only by a 200 reply or a failure branch.
		loadingView.setVisibility(View.VISIBLE);
		// user input is quoted so that it cannot break the JSON body
		String str = "{\"token\":\"%s\",\"client\":\"android\",\"regid\":\"%s\",\"wb_uid\":\"%s\",\"password\":%s,\"name\":%s,\"type\":%d}";
		String json = String.format(str, access_token,
				AppConfig.sharedInstance().deviceRegID, wb_uid,
				JSONObject.quote(pwd), JSONObject.quote(name), type);
		WebDataRequest.requestPost(100, handler, "/sso/weibo_binding.jspa",
				json);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String responseText = msg.getData().getString("ResponseText");
			// what 0 together with a parseable body counts as success; any other outcome hides the
			// loading view and shows the generic network toast.
			if (msg.what == 0
					&& WebDataRequestHelper.validateJsonResponse(responseText)) {
				JSONObject responseJson = WebDataRequestHelper
						.getJsonObject(responseText);
				if (WebDataRequestHelper.validateJsonObject(responseJson, BindingOfficalActivity.this)) {
					try {
						JSONObject json = responseJson.getJSONObject("detail");
						switch (msg.arg1) {
						case 100:
							AppConfig config = AppConfig.sharedInstance();
							// The token is set and saved before the profile request is issued, so
							// the follow-up call runs after it is stored.
							config.Token = json.getString("token");
							config.saveToPreference();
							getProfile();
							break;
						case 200:
							// The loading view shown in getToken is hidden here or when
							// the reply is rejected.
							loadingView.setVisibility(View.GONE);
							AppConfig.sharedInstance().getProfile(json);
							AppHelper.goHome(BindingOfficalActivity.this, 0);
							break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Rejected replies only hide the loading view here, leaving any message to
					// validateJsonObject, which gets the activity as its context.
					loadingView.setVisibility(View.GONE);
				}
			} else {
				loadingView.setVisibility(View.GONE);
				AppHelper.ShowToast(getResources().getString(R.string.toast_text10));
			}
			super.handleMessage(msg);
		}
	};

}
