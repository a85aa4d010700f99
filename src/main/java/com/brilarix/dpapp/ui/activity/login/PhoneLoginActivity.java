/*
 * Logs in with a phone number and an SMS code instead of a password. codeHttp requests the code;
 * on success it starts a 60-second countdown held in time and driven by getRequesthandler, and the
 * same field gates the send button in the text watchers. okHttp posts the number joined with the
 * code and saves the returned token, uid and name through SharedUtil. It then opens LoginActivity
 * with the number under the "login" extra and finishes.
 */
package com.brilarix.dpapp.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.control.MyApplication;
import com.brilarix.dpapp.tool.CommonTool;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyJsonHttpFailureResponseHandler;
import com.brilarix.dpapp.tool.http.MyJsonHttpUtilResponseHandler;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.tool.util.LoadUtil;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.tool.util.SharedUtil;
import com.brilarix.dpapp.ui.activity.common.BaseKeyBoardActivity;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginActivity extends BaseKeyBoardActivity implements
		View.OnClickListener {
	private Button send, login;
	private EditText phone, code;
	private ImageView codeDelete, phoneDelete;
	/**
	 * Starts at 0, so no countdown blocks send until the first successful code request sets it to
	 * 60.
	 */
	private int time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_phone);
		initView();

	}

	public void initView() {
		login = (Button) findViewById(R.id.phone_login);
		phone = (EditText) findViewById(R.id.phone_phone);
		code = (EditText) findViewById(R.id.phone_code);
		phoneDelete = (ImageView) findViewById(R.id.phone_phone_delete);
		codeDelete = (ImageView) findViewById(R.id.phone_code_delete);
		send = (Button) findViewById(R.id.phone_send_code);
		findViewById(R.id.phone_exit).setOnClickListener(this);
		codeDelete.setOnClickListener(this);
		send.setOnClickListener(this);
		login.setOnClickListener(this);
		phoneDelete.setOnClickListener(this);
		addTextChange();
		send.setEnabled(false);
		// Both buttons start disabled; the watchers enable them from the field contents.
		login.setEnabled(false);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_exit:// 退出
			finish();
			break;
		case R.id.phone_phone_delete:// 清除手机号
			phone.setText("");
			break;
		case R.id.phone_send_code:// 发送验证码
			// The length test runs first, so substring(0, 1) only sees trimmed strings of 11 or
			// more characters. A number such as "23800000000" is refused for its first digit, and
			// no upper length bound is checked.
			if (phone.getText().toString().trim().length() < 11
					|| !"1".equals(phone.getText().toString().trim()
							.substring(0, 1))) {
				Toast.makeText(PhoneLoginActivity.this, "请输入正确的手机号码",
						Toast.LENGTH_SHORT).show();
			} else {
				send.setEnabled(false);
				codeHttp();
			}
			break;
		case R.id.phone_code_delete://清除验证码
			code.setText("");
			break;
		case R.id.phone_login://登录
			// Same phone rule as for sending a code, then the trimmed code must be non-empty.
			if (phone.getText().toString().trim().length() < 11
					|| !"1".equals(phone.getText().toString().trim()
							.substring(0, 1))) {
				Toast.makeText(PhoneLoginActivity.this, "请输入正确的手机号码",
						Toast.LENGTH_SHORT).show();
			} else if (code.getText().toString().trim().length() < 1) {
				Toast.makeText(PhoneLoginActivity.this, "请输入短信中的验证码",
						Toast.LENGTH_SHORT).show();
			} else {
				// Disabled to block repeated taps; both onFinish and the end of success enable it
				// again.
				login.setEnabled(false);
				okHttp();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending countdown tick so the runnable stops touching the button once the
		// activity is destroyed.
		getRequesthandler.removeCallbacks(getRequestrunnable);
	}

	Handler getRequesthandler = new Handler();

	/**
	 * From 60 the label shows 59 at once and reaches 0 about a minute later. The following run
	 * enables send without re-checking the phone field.
	 */
	Runnable getRequestrunnable = new Runnable() {
		@Override
		public void run() {
			if (time > 0) {
				time--;
				getRequesthandler.postDelayed(this, 1000);
				send.setText(time + "秒后重新发送");
			} else {
				send.setText("发送验证码");
				send.setEnabled(true);
			}

		}
	};

	private void addTextChange() {
		addTextChange(code, codeDelete);
		addTextChange(phone, phoneDelete);
	}

	private void addTextChange(EditText editText, final View view) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);
				}
				// Send needs at least 11 trimmed characters and no running countdown (time at 0 or
				// below); the trailing "|| false" does not change the result.
				send.setEnabled((phone.getText().toString().trim().length()) >= 11
						&& time <= 0
						|| false);
				// Login needs the same 11-character number plus any code text; here the code is
				// not trimmed, unlike the check in onClick.
				if((phone.getText().toString().trim().length()) >= 11
						&& (code.getText().length()>0)){
					login.setEnabled(true);
				}else{
					login.setEnabled(false);
				}

			}
		});
	}

	private void codeHttp() {
		RequestParams parmas = new RequestParams();
		final String phoneStr = phone.getText().toString().trim();
		parmas.put("mobile_phone", phoneStr);
		HttpUtil.addLoad(PhoneLoginActivity.this);
		HttpUtil.get("/system/mobilephone_vcode.jspa", parmas,
				new MyJsonHttpUtilResponseHandler() {
					@Override
					public void onFinish() {
						super.onFinish();
						LoadUtil.getInstance().cancelDialog();
					}

					@Override
					public void failure() {
						send.setEnabled(true);
						Toast.makeText(MyApplication.getInstance(),
								R.string.http_failure, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void success(JSONObject response) {
						LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));
						try {
							String code = response.getString("code");
							if ("1000".equals(code)) {
								// On code 1000 a long toast confirms the request, then the
								// countdown restarts from 60 with send disabled.
								Toast.makeText(PhoneLoginActivity.this, "提交成功，请留意您的短信",
										Toast.LENGTH_LONG).show();
								time = 60;
								send.setEnabled(false);
								getRequesthandler.postDelayed(
										getRequestrunnable, 0);
							} else {
								send.setEnabled(true);
								Toast.makeText(PhoneLoginActivity.this,
										response.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							send.setEnabled(true);
							e.printStackTrace();
						}
					}
				});
	}

	private void okHttp() {
		Map<String, String> parmas = new HashMap<String, String>();
		// Read once and held final, so the saved login and the LoginActivity extra use the number
		// that was sent, even if the field changes during the request.
		final String phoneStr = phone.getText().toString().trim();
		// Phone and code travel together in mobile_phone, joined by an underscore: phone
		// "13800000000" with code "1234" is sent as "13800000000_1234".
		parmas.put("mobile_phone", phoneStr + "_"
				+ code.getText().toString().trim());
		parmas.put("name", phoneStr);
		parmas.put("client", "android");
		// regid joins the stored userId and channelId preferences with "|", for example "u1|c1"
		// for values u1 and c1.
		parmas.put("regid", CommonTool.getSharePreference(
				PhoneLoginActivity.this, "userId")
				+ "|"
				+ CommonTool.getSharePreference(PhoneLoginActivity.this,
						"channelId"));
		HttpUtil.addLoad(PhoneLoginActivity.this);
		HttpUtil.post(PhoneLoginActivity.this, "/member/quickLogin.jspa",
				parmas, new MyJsonHttpFailureResponseHandler() {
					@Override
					public void onFinish() {
						login.setEnabled(true);
						super.onFinish();
					}

					@Override
					public void success(JSONObject response) {
						// the response carries the login token, so only its code is logged
						LogUtil.logMsg("http", "http code=" + response.optString("code"));
						try {
							String code = response.getString("code");
							if ("1000".equals(code)) {
								// The detail object must carry token, uid and name. If any is
								// missing, getString throws, nothing is saved and the screen stays
								// open.
								JSONObject jsonObject = response
										.getJSONObject("detail");
								SharedUtil
										.getInstance()
										.saveLogin(
												phoneStr,
												jsonObject.getString("token"),
												jsonObject.getString("uid"),
												jsonObject.getString("name"));
								Intent intent = new Intent(
										PhoneLoginActivity.this,
										LoginActivity.class);
								intent.putExtra("login", phoneStr);
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(PhoneLoginActivity.this,
										response.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs on every path through success, after the try block, so the button
						// is usable again even before onFinish.
						login.setEnabled(true);
					}
				});
	}
}
