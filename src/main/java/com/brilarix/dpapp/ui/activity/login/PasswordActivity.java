/*
 * Runs the first step of password recovery. The user types a phone number, and the send button
 * stays disabled until the trimmed text has at least 11 characters. A click checks the number and
 * then requests a verification code through HttpUtil. On a "1000" code the activity passes the
 * number to PasswordOkActivity under the "password" extra and closes; on any other code it shows
 * the server's message.
 */
package com.brilarix.dpapp.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyJsonHttpFailureResponseHandler;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.ui.activity.common.BaseKeyBoardActivity;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码1：发送验证码，成功后到PasswordOkActivity设置新密码
 */
public class PasswordActivity extends BaseKeyBoardActivity implements View.OnClickListener {
	private EditText phone;
	private Button send;
	private ImageView phoneDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_password);
		initView();
	}

	public void initView() {
		phone = (EditText) findViewById(R.id.password_phone);
		send = (Button) findViewById(R.id.password_send_code);
		phoneDelete = (ImageView) findViewById(R.id.password_phone_delete);
		phoneDelete.setOnClickListener(this);
		findViewById(R.id.password_exit).setOnClickListener(this);
		send.setOnClickListener(this);
		addTextChanged();
		// Starts disabled because the field is empty, and the watcher enables it once the trimmed
		// text reaches 11 characters.
		send.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_exit:// 退出
			finish();
			break;
		case R.id.password_phone_delete:// 清除手机号
			phone.setText("");
			break;
		case R.id.password_send_code:// 发送验证码
			// The length test runs first, so substring(0, 1) only sees text of at least 11
			// characters. "13800000000" passes, while "23800000000" or a 10-digit number shows the
			// toast and sends nothing.
			if (phone.getText().toString().trim().length() < 11 || !"1".equals(phone.getText().toString().trim().substring(0, 1))) {
				Toast.makeText(PasswordActivity.this, "请输入正确的手机号码",
						Toast.LENGTH_SHORT).show();
			} else {
				// Disabled before the request so repeated taps cannot send several codes; onFinish
				// turns it back on.
				send.setEnabled(false);
				codeHttp();
			}
			break;
		}
	}

	private void addTextChanged() {
		phone.addTextChangedListener(new TextWatcher() {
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
					phoneDelete.setVisibility(View.VISIBLE);
				} else {
					phoneDelete.setVisibility(View.GONE);
				}
				// Only the length is checked here, and the leading "1" rule is left to the click
				// handler.
				send.setEnabled(phone.getText().toString().trim().length() >= 11);
			}
		});
	}

	private void codeHttp() {
		RequestParams parmas = new RequestParams();
		// Captured as final so the success callback forwards the same number that was sent, even
		// if the field changes meanwhile.
		final String phoneStr = phone.getText().toString().trim();
		parmas.put("mobile_phone", phoneStr);
		parmas.put("check_not_exist", "true");
		HttpUtil.addLoad(PasswordActivity.this);
		HttpUtil.get("/system/mobilephone_vcode.jspa", parmas,
				new MyJsonHttpFailureResponseHandler() {
					@Override
					public void onFinish() {
						// Runs after both success and failure, so the button becomes usable again
						// for a retry.
						send.setEnabled(true);
						super.onFinish();
					}

					@Override
					public void success(JSONObject response) {
						LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));
						try {
							String code = response.getString("code");
							if ("1000".equals(code)) {
								Toast.makeText(PasswordActivity.this, "提交成功，请留意您的短信",
										Toast.LENGTH_LONG).show();
								Intent intent = new Intent(PasswordActivity.this, PasswordOkActivity.class);
								intent.putExtra("password", phoneStr);
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(PasswordActivity.this,
										response.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A response without "code" or "message" ends up here and shows
							// nothing to the user.
							e.printStackTrace();
						}
					}
				});
	}
}
