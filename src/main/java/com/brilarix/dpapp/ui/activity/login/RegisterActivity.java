/*
 * First registration step: the user enters a phone number and asks for an SMS code, sent with
 * check_exist=true. On code 1000, RegisterOkActivity opens with the number in the "register"
 * extra. This activity is not finished, so it stays beneath RegisterOkActivity. There is no
 * countdown; send is enabled again whenever a request finishes.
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

public class RegisterActivity extends BaseKeyBoardActivity implements View.OnClickListener{
	private EditText phone;
	private Button send;
	private ImageView phoneDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register);
		initView();
	}

	public void initView() {
		phone=(EditText) findViewById(R.id.register_phone);
		send=(Button) findViewById(R.id.register_send_code);
		phoneDelete=(ImageView) findViewById(R.id.register_phone_delete);
		phoneDelete.setOnClickListener(this);
		findViewById(R.id.register_exit).setOnClickListener(this);
		send.setOnClickListener(this);
		addTextChanged();
		send.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_exit://退出
			finish();
			break;
		case R.id.register_phone_delete:// 清除手机号
			phone.setText("");
			break;	
		case R.id.register_send_code://发送验证码
			// The length test runs first, so substring(0, 1) only sees trimmed strings of at least
			// 11 characters; numbers not starting with "1" are refused.
			if (phone.getText().toString().trim().length() < 11||!"1".equals(phone.getText().toString().trim().substring(0,1))) {
				Toast.makeText(RegisterActivity.this, "请输入正确的手机号码",
						Toast.LENGTH_SHORT).show();
			} else {
				// Disabled while the request runs; onFinish enables it again whatever the result.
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
				// Enabled at 11 or more trimmed characters, and "|| false" has no effect. The
				// first-digit rule is only checked on click.
				send.setEnabled((phone.getText().toString().trim().length()) >= 11
						|| false);
			}
		});
	}
	private void codeHttp() {
		RequestParams parmas = new RequestParams();
		// Final local, so the extra passed to RegisterOkActivity is the number that was actually
		// sent.
		final String phoneStr = phone.getText().toString().trim();
		parmas.put("mobile_phone", phoneStr);
		parmas.put("check_exist", "true");
		HttpUtil.addLoad(RegisterActivity.this);
		HttpUtil.get("/system/mobilephone_vcode.jspa", parmas,
				new MyJsonHttpFailureResponseHandler() {
					@Override
					public void onFinish() {
						send.setEnabled(true);
						super.onFinish();
					}

					@Override
					public void success(JSONObject response) {
						LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));
						try {
							// Only "1000" counts as success; other codes show the server's
							// message. A missing field throws JSONException, which is only
							// printed.
							String code = response.getString("code");
							if ("1000".equals(code)) {
								Toast.makeText(RegisterActivity.this, "提交成功，请留意您的短信",
										Toast.LENGTH_LONG).show();
								Intent intent=new Intent(RegisterActivity.this,RegisterOkActivity.class);
								intent.putExtra("register", phoneStr);
								startActivity(intent);
							} else {
								Toast.makeText(RegisterActivity.this,
										response.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
