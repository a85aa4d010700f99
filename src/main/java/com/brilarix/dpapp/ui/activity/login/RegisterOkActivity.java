/*
 * Final registration step: it takes the phone number passed in the "register" extra, runs a
 * 60-second resend countdown for the SMS code, checks the code and the two password fields, then
 * posts the registration. The countdown is a Runnable that reposts itself on a shared Handler once
 * a second while time is above zero. Both the screen opening and a successful code request restart
 * it by setting time back to 60. A "1000" reply from the register call stores the login details
 * and hands the phone number to LoginActivity before this screen closes.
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

/**
 * 注册3
 */
public class RegisterOkActivity extends BaseKeyBoardActivity implements
		View.OnClickListener {

	private EditText code, password, passwordTwo;
	private ImageView codeDelete, passwordDelete, passwordTwoDelete;
	private Button send, register;
	private String phoneStr;// 电话号码
	/**
	 * Seconds left before the send button is re-enabled; the countdown Runnable reads and
	 * decrements it, and it is reset to 60 before each restart.
	 */
	private int time;// 倒计时时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register_ok);
		initView();
	}

	public void initView() {
		send = (Button) findViewById(R.id.registerok_send_code);
		register = (Button) findViewById(R.id.registerok_register);
		code = (EditText) findViewById(R.id.registerok_code);
		password = (EditText) findViewById(R.id.registerok_password);
		passwordTwo = (EditText) findViewById(R.id.registerok_password_two);
		codeDelete = (ImageView) findViewById(R.id.registerok_code_delete);
		passwordDelete = (ImageView) findViewById(R.id.registerok_password_delete);
		passwordTwoDelete = (ImageView) findViewById(R.id.registerok_password_two_delete);
		// 退出界面
		findViewById(R.id.registerok_exit).setOnClickListener(this);
		send.setOnClickListener(this);
		register.setOnClickListener(this);
		codeDelete.setOnClickListener(this);
		passwordDelete.setOnClickListener(this);
		passwordTwoDelete.setOnClickListener(this);
		addTextChange();
		// getStringExtra gives null if the starting Intent has no "register" extra; the value is
		// used as-is in both requests.
		phoneStr = getIntent().getStringExtra("register");
		// Stays disabled until the text watchers see all three fields non-empty.
		register.setEnabled(false);
		time = 60;
		// The send button is disabled and the countdown starts at once, so another code cannot be
		// requested for the first 60 seconds; a delay of 0 runs the first tick on the next pass of
		// the main looper.
		send.setEnabled(false);
		getRequesthandler.postDelayed(getRequestrunnable, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registerok_exit:
			finish();
			break;
		case R.id.registerok_code_delete:
			code.setText("");
			break;
		case R.id.registerok_send_code:
			send.setEnabled(false);
			codeHttp();
			break;
		case R.id.registerok_password_delete:
			password.setText("");
			break;
		case R.id.registerok_password_two_delete:
			passwordTwo.setText("");
			break;
		case R.id.registerok_register:
			// Checks run in order and stop at the first failure: trimmed code non-empty, password
			// non-empty, at least six characters, then equal to the confirmation. For example,
			// "12345" typed twice fails with the six-character message. Only the code is trimmed,
			// so spaces count toward the password length.
			if (code.getText().toString().trim().length() < 1) {
				Toast.makeText(this, "请输入短信中的验证码", Toast.LENGTH_SHORT).show();
				break;

			}
			if (password.getText().toString().length() < 1) {
				Toast.makeText(this, "请设置新密码", Toast.LENGTH_SHORT).show();
				break;
			}

			if (password.getText().toString().length() < 6) {
				Toast.makeText(this, "密码不能少于六位", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!password.getText().toString()
					.equals(passwordTwo.getText().toString())) {
				Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
				break;

			}
			// Disabled before the request so a second tap cannot send a duplicate registration;
			// onFinish in registerHttp turns it back on.
			register.setEnabled(false);
			registerHttp();
			break;

		default:
			break;
		}
	}

	private void addTextChange() {
		addTextChange(code, codeDelete);
		addTextChange(password, passwordDelete);
		addTextChange(passwordTwo, passwordTwoDelete);

	}

	/**
	 * Ties one input field to its clear icon: after every edit the icon shows when the field has
	 * text and hides when it is empty. The register button is enabled only when all three fields
	 * are non-empty. These checks use untrimmed lengths, so a code of only spaces enables the
	 * button, but the click check rejects it.
	 */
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

				if (code.getText().toString().length() > 0
						&& password.getText().toString().length() > 0
						&& passwordTwo.getText().toString().length() > 0) {
					register.setEnabled(true);
				} else {
					register.setEnabled(false);
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the countdown no longer touches the send button after the
		// activity is gone.
		getRequesthandler.removeCallbacks(getRequestrunnable);
	}

	Handler getRequesthandler = new Handler();

	Runnable getRequestrunnable = new Runnable() {
		public void run() {
			// Starting from 60, the first run shows 59 and the sixtieth run, about 59 seconds
			// later, shows 0 and reposts once more. The next run finds 0 and restores the button,
			// so it returns after about 60 seconds.
			if (time > 0) {
				time--;
				getRequesthandler.postDelayed(this, 1000);
				send.setText(time + "秒后重新发送");
			} else {
				send.setText("发送验证码");
				send.setEnabled(true);
			}
		};
	};

	// 获取短信验证码方法
	private void codeHttp() {
		RequestParams params = new RequestParams();
		// On a "1000" reply the countdown restarts; on any other code the send button is
		// re-enabled and the server message is shown; on a JSON error the button is re-enabled
		// with no message.
		params.put("check_exist", "true");
		params.put("mobile_phone", phoneStr);  
		HttpUtil.addLoad(RegisterOkActivity.this);
		HttpUtil.get("/system/mobilephone_vcode.jspa", params,
				new MyJsonHttpUtilResponseHandler() {

					@Override
					public void onFinish() {
						super.onFinish();
						// Closes the loading dialog opened by HttpUtil.addLoad once the request
						// finishes.
						LoadUtil.getInstance().cancelDialog();
					}

					@Override
					public void failure() {
						send.setEnabled(true);
						Toast.makeText(MyApplication.getInstance(),
								R.string.http_failure, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void success(JSONObject response) {
						LogUtil.logMsg("http", "http="
								+ JsonUtil.toJSON(response));

						try {
							String codeStr = response.getString("code");
							if ("1000".equals(codeStr)) {
								time = 60;
								send.setEnabled(false);
								getRequesthandler.postDelayed(
										getRequestrunnable, 0);
							} else {
								send.setEnabled(true);
								Toast.makeText(RegisterOkActivity.this,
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

	// 注册接口
	private void registerHttp() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile_phone", phoneStr);
		params.put("vcode", code.getText().toString().trim());
		params.put("password", password.getText().toString());
		// regid joins the stored "userId" and "channelId" preference values with a "|", so "abc"
		// and "123" give "abc|123".
		params.put("regid", CommonTool.getSharePreference(this, "userId") + "|"
				+ CommonTool.getSharePreference(this, "channelId"));
		HttpUtil.addLoad(RegisterOkActivity.this);
		HttpUtil.post(this, "/member/register.jspa", params,
				new MyJsonHttpFailureResponseHandler() {

					@Override
					public void onFinish() {
						// Re-enabled whatever the outcome, so the user can retry after a rejected
						// code or a network error.
						register.setEnabled(true);
						super.onFinish();
					}

					@Override
					public void success(JSONObject response) {

						// 响应中含登录令牌，只记录返回码
						LogUtil.logMsg("http", "http="
								+ response.optString("code"));

						try {
							String code = response.getString("code");

							// Only "1000" counts as success: the detail object's token, uid and
							// name are saved with the phone number, then LoginActivity opens with
							// the number in its "login" extra. Other codes show the server
							// message. A missing field throws JSONException, which is only
							// printed, and the user stays here.
							if ("1000".equals(code)) {
								JSONObject jsonObject = response
										.getJSONObject("detail");

								SharedUtil.getInstance().saveLogin(phoneStr,
										jsonObject.getString("token"),
										jsonObject.getString("uid"),
										jsonObject.getString("name"));
								
								Intent intent = new Intent(
										RegisterOkActivity.this,
										LoginActivity.class);
								intent.putExtra("login", phoneStr);
								 
								startActivity(intent);

								finish();

							} else {
								Toast.makeText(RegisterOkActivity.this,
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
