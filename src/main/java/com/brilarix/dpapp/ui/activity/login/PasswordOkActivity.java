/*
 * Completes a password reset for the phone number passed in the "password" intent extra. The user
 * types the SMS code and a new password twice, and okHttp posts them to the server. As soon as the
 * views are built, send is disabled and a 60-second countdown starts, driven by the shared time
 * field and getRequesthandler; codeHttp restarts the countdown after a successful resend. Text
 * watchers keep the confirm button enabled only while all three fields hold text. A successful
 * reset opens LoginActivity with the phone number and closes this screen.
 */
package com.brilarix.dpapp.ui.activity.login;

import android.content.Intent;
import android.net.Uri;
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
import com.brilarix.dpapp.control.db.SmsContent;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyJsonHttpFailureResponseHandler;
import com.brilarix.dpapp.tool.http.MyJsonHttpUtilResponseHandler;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.tool.util.LoadUtil;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.ui.activity.common.BaseKeyBoardActivity;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordOkActivity extends BaseKeyBoardActivity implements
		View.OnClickListener {
	private EditText code,password,passwordTwo;
	private Button send,ok;
	private ImageView codeDelete, passwordDelete,passwordTwoDelete;
	/**
	 * Phone number read in initView; both requests send it as mobile_phone, and it is handed back
	 * to LoginActivity. It stays null if the extra is absent.
	 */
	private String phoneStr;
	/**
	 * Seconds left before send is enabled again; only getRequestrunnable counts it down.
	 */
	private int time;
	/**
	 * Kept as a field so onDestroy can unregister the same observer instance that initView
	 * registered.
	 */
	private SmsContent content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_password_ok);
		initView();
	}

	public void initView() {
		code = (EditText) findViewById(R.id.passwordok_code);
		password=(EditText) findViewById(R.id.passwordok_password);
		passwordTwo=(EditText) findViewById(R.id.passwordok_password_two);
		codeDelete = (ImageView) findViewById(R.id.passwordok_code_delete);
		passwordDelete = (ImageView) findViewById(R.id.passwordok_password_delete);
		passwordTwoDelete = (ImageView) findViewById(R.id.passwordok_password_two_delete);
		ok = (Button) findViewById(R.id.passwordok_ok);
		send = (Button) findViewById(R.id.passwordok_send_code);
		ok.setOnClickListener(this);
		codeDelete.setOnClickListener(this);
		passwordDelete.setOnClickListener(this);
		passwordTwoDelete.setOnClickListener(this);
		send.setOnClickListener(this);
		findViewById(R.id.passwordok_exit).setOnClickListener(this);
		addTextChange();
		phoneStr = getIntent().getStringExtra("password");
		// Starts disabled; the watchers enable it once all three fields have text.
		ok.setEnabled(false);
		time = 60;
		send.setEnabled(false);
		// With time at 60 and no delay, the first run shows 59 at once, so the label counts 59
		// down to 0 over about a minute before send comes back.
		getRequesthandler.postDelayed(getRequestrunnable, 0);
		content = new SmsContent(PasswordOkActivity.this, code,
				new Handler());
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"),
				true, content);
	}

	Handler getRequesthandler = new Handler();

	/**
	 * While time is above 0, each run decrements it, reschedules itself one second later and shows
	 * the remaining seconds. At 0 it stops rescheduling, restores the label and enables send. For
	 * example, with time at 1 the run shows 0 and reschedules, and the next run resets the button.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.passwordok_exit:// 退出
			finish();
			break;
		case R.id.passwordok_ok://确定
			// Checks run in this order and stop at the first failure. The watcher already requires
			// non-empty fields, so this one mainly catches a code made only of spaces, which trim
			// reduces to length 0.
			if (code.getText().toString().trim().length() < 1) {
				Toast.makeText(PasswordOkActivity.this, "请输入短信中的验证码",
						Toast.LENGTH_SHORT).show();
			} else if (password.getText().toString().length()<1) {
				Toast.makeText(PasswordOkActivity.this, "请设置新密码",
						Toast.LENGTH_SHORT).show();
			} else if (password.getText().toString().length()<6) {
				Toast.makeText(PasswordOkActivity.this, "密码不能少于六位",
						Toast.LENGTH_SHORT).show();
			} else if (!password.getText().toString().equals(passwordTwo.getText().toString())) {
				Toast.makeText(PasswordOkActivity.this, "两次密码不一致",
						Toast.LENGTH_SHORT).show();
			} else {
				// Disabled to block a second reset request; okHttp's onFinish enables it again.
				ok.setEnabled(false);
				okHttp();
			}
			break;
		case R.id.passwordok_code_delete://删除验证码
			code.setText("");
			break;
		case R.id.passwordok_send_code://发送验证码
			// The response handler re-enables send on failure or a non-1000 code; on success the
			// restarted countdown keeps it off.
			send.setEnabled(false);
			codeHttp();
			break;
		case R.id.passwordok_password_delete://删除密码
			password.setText("");
			break;
		case R.id.passwordok_password_two_delete://删除密码
			passwordTwo.setText("");
			break;
		}
	}

	public void addTextChange() {
		addTextChange(code, codeDelete);
		addTextChange(password, passwordDelete);
		addTextChange(passwordTwo, passwordTwoDelete);
	}

	public void addTextChange(EditText editText, final View view) {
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
				if (s.length()>0) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);
				}
				// Confirm is recomputed from all three fields on every edit, whichever field
				// changed.
				if(code.getText().toString().length()>0
						&&password.getText().toString().length()>0
						&&passwordTwo.getText().toString().length()>0){
					ok.setEnabled(true);
				}else{
					ok.setEnabled(false);
				}
				
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending countdown tick so the runnable stops updating the button after
		// destruction.
		getRequesthandler.removeCallbacks(getRequestrunnable);
		getContentResolver().unregisterContentObserver(content);
	}
	private void codeHttp() {
		RequestParams parmas = new RequestParams();
		parmas.put("mobile_phone", phoneStr);
		parmas.put("check_not_exist", "true");
		HttpUtil.addLoad(PasswordOkActivity.this);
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
							// This local String shadows the code EditText inside the try block;
							// only "1000" counts as success.
							String code = response.getString("code");
							if ("1000".equals(code)) {
								time = 60;
								send.setEnabled(false);
								getRequesthandler.postDelayed(
										getRequestrunnable, 0);
							} else {
								send.setEnabled(true);
								Toast.makeText(PasswordOkActivity.this,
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
		parmas.put("mobile_phone",phoneStr);
		parmas.put("vcode",code.getText().toString().trim());
		// The password is sent untrimmed, matching the untrimmed checks in onClick, while the code
		// is trimmed.
		parmas.put("new_password", password.getText().toString());
		HttpUtil.post(PasswordOkActivity.this,
				"/member/mobilephone_password.jspa", parmas,
				new MyJsonHttpFailureResponseHandler() {
					@Override
					public void onFinish() {
						// Re-enabled whenever the request finishes, including after a success that
						// has already called finish.
						ok.setEnabled(true);
						super.onFinish();
						LogUtil.logMsg("测试onfinish", "测试onfinish");
					}

					@Override
					public void success(JSONObject response) {
						LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));
						try {
							String code = response.getString("code");
							if ("1000".equals(code)) {
								Intent intent = new Intent(
										PasswordOkActivity.this,
										LoginActivity.class);
								// LoginActivity receives the number under the same "password" key
								// this screen read it from.
								intent.putExtra("password",
										phoneStr);
								startActivity(intent);
								finish();
							} else {
								// Any other code shows the server's message. A missing code or
								// message field throws JSONException, which is only printed.
								Toast.makeText(PasswordOkActivity.this,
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
