/*
 * Binds a phone number to the account or replaces the bound one, chosen by the "phone" intent
 * extra. A non-empty value is shown as the old number and the screen is titled for rebinding;
 * otherwise the old-number row and its line are hidden. The user enters a new number, requests a
 * verification code through codeHttp, and submits number and code through okHttp. The shared field
 * time drives a 60-second resend countdown run by a Handler-posted Runnable, and the phone watcher
 * reads it to decide whether the send button may be enabled.
 */
package com.brilarix.dpapp.ui.activity.user.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.dpapp.R;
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

/**
 * 账户-手机界面
 */
public class PhoneActivity extends BaseKeyBoardActivity implements
		View.OnClickListener {

	// 旧手机号码
	private TextView oldPhone;
	// 新手机号码
	private EditText newPhone;
	// 验证码输入框
	private EditText code;
	// 发送验证码按钮
	private Button send;
	// 确定按钮
	private Button ok;
	// 剩余时间
	private int time;
	// 红线
	private TextView line;

	private TextView title;//title
	
	private String phoneStr; //旧手机号码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_account_phone);

		initView();
	}

	public void initView() {
		title = (TextView) findViewById(R.id.phone_title);
		oldPhone = (TextView) findViewById(R.id.phone_phone_old);
		newPhone = (EditText) findViewById(R.id.phone_phone_new);
		code = (EditText) findViewById(R.id.phone_code);
		ok = (Button) findViewById(R.id.phone_ok);
		line = (TextView) findViewById(R.id.phone_line);
		
		// 发送验证码按钮
		send = (Button) findViewById(R.id.phone_send_code);

		// 注册监听事件
		findViewById(R.id.phone_exit).setOnClickListener(this);
		findViewById(R.id.phone_send_code).setOnClickListener(this);
		ok.setOnClickListener(this);
		
		//获取手机号码
		phoneStr = getIntent().getStringExtra("phone");
	
		// Null and empty both lead to the binding layout.
		if(phoneStr != null && phoneStr.length() > 0){
			//有手机号码，说明是换绑界面
			title.setText("换绑手机号");
			oldPhone.setText(phoneStr);
			oldPhone.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}else{
			//没有手机号码，说明是绑定界面
			title.setText("绑定手机号");
			oldPhone.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		
		// 初始化两个按钮状态，设置为不可点击
		send.setEnabled(false);
		// time 0 means no countdown is running, so the phone watcher may enable send as soon as 11
		// characters are typed.
		ok.setEnabled(false); 
		time = 0;

		// 设置文本改变监听
		addTextChanage();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_exit:
			// 点击退出按钮，结束此界面
			finish();
			break;
		case R.id.phone_send_code:
			// The number must be at least 11 characters after trimming and start with "1", so
			// longer input also passes. Because of short-circuit evaluation, substring only runs
			// on 11 or more characters and cannot throw on empty input. For example "23456789012"
			// fails the first-digit test.
			if(newPhone.getText().toString().trim().length() < 11 ||
					!"1".equals(newPhone.getText().toString().trim().substring(0,1))){
				Toast.makeText(PhoneActivity.this, "请输入正确的手机号",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// 发送验证码
			codeHttp();
			break;
		case R.id.phone_ok:
			// This repeats the send-code check, because OK can be tapped with a number edited
			// since the code was sent.
			if(newPhone.getText().toString().trim().length() < 11 ||
					!"1".equals(newPhone.getText().toString().trim().substring(0,1))){
				Toast.makeText(PhoneActivity.this, "请输入正确的手机号",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// 判断验证码是否为空
			if (code.getText().length() < 1) {
				// 没有验证码，提示用户输入验证码，并返回
				Toast.makeText(PhoneActivity.this, "请输入验证码",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// 进行换绑操作
			okHttp();
			break;
		}
	}
 
	private void addTextChanage() {
		newPhone.addTextChangedListener(new TextWatcher() {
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
				if(newPhone.getText().toString().trim().length() >= 11){
					// Send is enabled only when no countdown is running, so typing during the
					// countdown cannot bring back the resend button early.
					if (time == 0) {
						send.setEnabled(true);
					} else {
						send.setEnabled(false);
					}
					if(code.getText().toString().length() > 0){
						ok.setEnabled(true);
					}else{
						ok.setEnabled(false);
					}
				}else{
					send.setEnabled(false);
					ok.setEnabled(false);
				}
			}
		});
		code.addTextChangedListener(new TextWatcher() {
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
				// This uses the same condition as the OK branch of the phone watcher, so editing
				// either field gives the same OK state.
				if (newPhone.getText().toString().trim().length() >= 11 && code.getText().toString().length() > 0) {
					ok.setEnabled(true);
				} else {
					ok.setEnabled(false);
				}
			}
		});
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so the
	 * runnable can update send directly.
	 */
	Handler getRequesthandler = new Handler();
	// 每秒刷新一次发送按钮上的倒计时，结束后恢复可发送
	Runnable getRequestrunnable = new Runnable() {
		public void run() {
			// Trace from time 60: the first run makes it 59, shows "59秒后重新发送" and reposts. The run
			// at 1 shows "0秒后重新发送". The next run finds 0, restores the label and re-enables send,
			// so the countdown takes 61 runs about a second apart.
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
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending runnable stops the countdown from touching views after the activity
		// is destroyed.
		getRequesthandler.removeCallbacks(getRequestrunnable);
	}
 
	private void okHttp() {
		Map<String,String> params = new HashMap<String,String>();
		params.put("mobile_phone", newPhone.getText().toString());
		params.put("vcode", code.getText().toString());
		// This local variable shadows the field of the same name, so the result carries the newly
		// submitted number and not the old one.
		final String phoneStr = newPhone.getText().toString();//获取新的手机号码
		// 获取加载器
		HttpUtil.addLoad(this);
		HttpUtil.post(
				this,
				true, 
				"/member/mobilephone_change.jspa", 
				params,
				new MyJsonHttpFailureResponseHandler() {
					@Override
					public void success(JSONObject response) {
						LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));
						try {
							String code = response.getString("code");
							// On "1000" the new number is returned under "phone" with RESULT_OK;
							// any other code shows the server's "message" and keeps the screen
							// open.
							if("1000".equals(code)){
								//成功
								// 关闭此界面
								Intent intent = new Intent(PhoneActivity.this,AccountActivity.class);
								intent.putExtra("phone", phoneStr);
								// 设置回调
								setResult(Activity.
										RESULT_OK, intent);
								finish();
							}else{
								Toast.makeText(PhoneActivity.this,
										response.getString("message"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	
	private void codeHttp() { 
		RequestParams params = new RequestParams();
		params.put("mobile_phone", newPhone.getText().toString());
		// "check_exist" is always sent as "true" together with the number being verified.
		params.put("check_exist", "true");
		// 获取加载器
		HttpUtil.addLoad(this);
		HttpUtil.get(
				true, 
				"/system/mobilephone_vcode.jspa", 
				params,
				new MyJsonHttpUtilResponseHandler() {
                	@Override
                	public void onFinish() {
                		// super.onFinish runs first, and then the loading dialog is closed.
                		super.onFinish();
                		// 关闭加载
                		LoadUtil.getInstance().cancelDialog();
                	}
					@Override
					public void failure() {
						// Send is re-enabled so the user can ask for a code again after a failed
						// request.
						send.setEnabled(true);
					}
					@Override
					public void success(JSONObject response) {
						LogUtil.logMsg("http",
								"http=" + JsonUtil.toJSON(response));
						try {
							String code = response.getString("code");
							if("1000".equals(code)){
								// The countdown starts at 60 and the runnable is posted with no
								// delay, so the button label changes right away and send stays
								// disabled until time reaches 0.
								time = 60;
								send.setEnabled(false);
								getRequesthandler.postDelayed(getRequestrunnable, 0);
							}else{
								send.setEnabled(true);
								Toast.makeText(PhoneActivity.this,
										response.getString("message"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							// A reply without "code" or "message" is treated like a failure, and
							// send is made usable again.
							send.setEnabled(true);
							e.printStackTrace();
						}
						
					}
				});
	}

}
