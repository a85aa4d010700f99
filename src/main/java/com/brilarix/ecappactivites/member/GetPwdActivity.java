/*
 * Resets a forgotten password for an account named by a mobile number or an email address.
 * Requesting a code sends request 200 for a phone or 300 for an email. A true reply starts a
 * 60-step countdown on the button and registers a ContentObserver on the SMS provider. Submitting
 * checks the fields in order, then posts code and new password as request 100, and a true reply
 * opens the login screen. One handler serves both server replies and the countdown: what 10 marks
 * a countdown tick and any other what is a reply. Only one observer is kept, and finish
 * unregisters it.
 */
package com.brilarix.ecappactivites.member;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brilarix.dpapp.R;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.PageTopBar.TopBarClickListener;
import com.brilarix.ecapphelper.SmsReceiver;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

//找回密码
@SuppressLint("HandlerLeak")
public class GetPwdActivity extends Activity {
	private EditText etPhoneMail, etPwd, etRepwd;
	/**
	 * Filled from the clipboard in onResume whenever it is still empty.
	 */
	public EditText etCode;
	private Button btnGetCode;
	private LinearLayout loadingView;

	/**
	 * Holds at most one observer: a new one replaces and unregisters the previous one, and finish
	 * unregisters the last.
	 */
	private ContentObserver co;

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GetPwdActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		super.finish();
		if (co != null) {
			this.getContentResolver().unregisterContentObserver(co);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_pwd);
		viewDidLoad();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GetPwdActivity");
		MobclickAgent.onResume(this);

		if (etCode != null) {
			String check = etCode.getText().toString();
			// Only an empty field is overwritten, so a code the user already typed survives
			// returning to the activity.
			if (AppHelper.isNullOrEmpty(check)) {
				etCode.setText(AppHelper.clipboardStr(this));
			}
		}
	}

	public void viewDidLoad() {
		PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void RightBtnClicked() {
			}

			@Override
			public void LeftBtnClicked() {
				finish();
			}
		});
		topbar.showTitleIcon();

		etPhoneMail = (EditText) findViewById(R.id.getPwd_etPhoneMail);
		etCode = (EditText) findViewById(R.id.getPwd_etCode);
		etPwd = (EditText) findViewById(R.id.getPwd_etNewPwd);
		etRepwd = (EditText) findViewById(R.id.getPwd_etRePwd);
		
		btnGetCode = (Button) findViewById(R.id.getPwd_btnGetCode);
		btnGetCode.setOnClickListener(new OnClickListener() { //获取验证码

					@Override
					public void onClick(View v) {
						onClickGetCode();
					}
				});

		((Button) findViewById(R.id.getPwd_btnDone))
				.setOnClickListener(new OnClickListener() { //完成

					@Override
					public void onClick(View v) {
						onClickDone();
					}
				});

		loadingView = (LinearLayout) findViewById(R.id.loading_view);

	}

	private void onClickGetCode() {
		String phone = etPhoneMail.getText().toString();
		// The input must pass one of the two format checks; otherwise a toast is shown, focus
		// returns to the field and nothing is sent.
		if ((!AppHelper.isMobileNO(phone)) && (!AppHelper.isEmail(phone))) {
			AppHelper.ShowToast(getString(R.string.toast_text6));
			etPhoneMail.requestFocus();
		} else {
			if (AppHelper.isMobileNO(phone)) {
				WebDataRequest
						.requestGet(
								200,
								handler,
								String.format(
										"/system/mobilephone_vcode.jspa?mobile_phone=%s&check_not_exist=true",
										phone));
			}

			if (AppHelper.isEmail(phone)) {
				WebDataRequest
						.requestGet(
								300,
								handler,
								String.format(
										"/system/email_vcode.jspa?email=%s&check_not_exist=true",
										phone));

			}
			// Disabled until a reply arrives; failure branches in the handler re-enable it, and a
			// success hands it to the countdown.
			btnGetCode.setEnabled(false);
		}

	}

	/**
	 * Each check stops at the first failure with a toast and focus on the failing field; a request
	 * is sent only when all pass.
	 */
	private void onClickDone() {
		String phone = etPhoneMail.getText().toString();
		if ((!AppHelper.isMobileNO(phone)) && (!AppHelper.isEmail(phone))) {
			AppHelper.ShowToast("请输入正确的手机号或邮箱！");
			etPhoneMail.requestFocus();
		} else {
			String code = etCode.getText().toString();
			if (AppHelper.isNullOrEmpty(code)) {
				AppHelper.ShowToast("请输入验证码！");
				etCode.requestFocus();
			} else {
				String pwd = etPwd.getText().toString();
				// Uses validatePwd rather than an empty check, so a non-empty password can still
				// be refused here.
				if (!AppHelper.validatePwd(pwd)){
					AppHelper.ShowToast("请输入新密码！");
					etPwd.requestFocus();
				}else{
					String repwd = etRepwd.getText().toString();
					if (AppHelper.isNullOrEmpty(repwd)) {
						AppHelper.ShowToast("请输入确认密码");
						etRepwd.requestFocus();
					} else {
						// Only the match is tested here, since the new password has already passed
						// validatePwd.
						if (!pwd.equals(repwd)) {
							AppHelper.ShowToast("密码输入不一致！");
							etRepwd.requestFocus();
						} else {
							// code and password are quoted so that they cannot break the JSON body
							if (AppHelper.isMobileNO(phone)) {
								String json = "{\"mobile_phone\":\"%s\",\"vcode\":%s,\"new_password\":%s}";
								json = String.format(json, phone,
										JSONObject.quote(code), JSONObject.quote(pwd));
								loadingView.setVisibility(View.VISIBLE);
								WebDataRequest.requestPost(100, handler,
										"/member/mobilephone_password.jspa",
										json);
							}

							if (AppHelper.isEmail(phone)) {
								String json = "{\"email\":\"%s\",\"vcode\":%s,\"new_password\":%s}";
								json = String.format(json, phone,
										JSONObject.quote(code), JSONObject.quote(pwd));
								loadingView.setVisibility(View.VISIBLE);
								WebDataRequest.requestPost(100, handler,
										"/member/email_password.jspa", json);
							}
						}
					}
				}

			}

		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String responseText = msg.getData().getString("ResponseText");
			// Countdown ticks carry the seconds left in arg1 and have no response text.
			if (msg.what == 10) {
				if (msg.arg1 == 0) {
					btnGetCode.setText(getString(R.string.text_get_code));
					btnGetCode.setEnabled(true);
				} else {
					btnGetCode.setText(msg.arg1
							+ getString(R.string.text_second));

					// Each tick reposts itself one second later with arg1 reduced by one: 60 shows
					// "60" plus the seconds suffix, then 59 and so on, until arg1 0 restores the
					// label and enables the button about 60 seconds later.
					Message m = new Message();
					m.what = 10;
					m.arg1 = msg.arg1 - 1;
					handler.sendMessageDelayed(m, 1000);
				}
			} else {
				// Every message other than a tick is treated as a server reply, so the loading
				// view is hidden first.
				loadingView.setVisibility(View.GONE);
				if (msg.what == 0
						&& WebDataRequestHelper
								.validateJsonResponse(responseText)) {
					JSONObject responseJson = WebDataRequestHelper
							.getJsonObject(responseText);
					if (WebDataRequestHelper.validateJsonObject(responseJson,
							GetPwdActivity.this)) {

						try {
							switch (msg.arg1) {
							case 100:
								// For request 100 only a true "detail" opens the login screen;
								// false leaves the user on this page with no message here.
								boolean state = responseJson
										.getBoolean("detail");
								if (state) {
									Intent newpage = new Intent(
											GetPwdActivity.this,
											LoginActivity.class);
									startActivity(newpage);
									AppHelper.ShowToast("密码修改成功");
								}
								break;
							case 200:
							case 300:
								boolean sendVCodeResult = responseJson
										.getBoolean("detail");
								if (sendVCodeResult) {
									btnGetCode.setEnabled(false);
									Message msg1 = new Message();
									msg1.what = 10;
									msg1.arg1 = 60;
									handler.sendMessage(msg1);

									// Unregistering first stops a repeated code request from
									// leaving two observers on the SMS provider.
									if (co != null) {
										GetPwdActivity.this.getContentResolver()
												.unregisterContentObserver(co);
									}
									co = new SmsReceiver(new Handler(),
											GetPwdActivity.this);
									GetPwdActivity.this.getContentResolver()
											.registerContentObserver(
													Uri.parse("content://sms/"),
													true, co);
								} else {
									btnGetCode.setEnabled(true);
									// A false "detail" means the account was not found, and arg1
									// picks the phone (200) or email (300) wording.
									if (msg.arg1 == 200) {
										AppHelper.ShowToast("该手机号码未注册");
									} else {
										AppHelper.ShowToast("该邮箱未注册");
									}
								}
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// The button is re-enabled only for the code requests 200 and 300,
							// because the reset request 100 never disabled it.
							if (msg.arg1 != 100) {
								btnGetCode.setEnabled(true);
							}
						}
					} else if (msg.arg1 != 100) {
						btnGetCode.setEnabled(true);
					}
				} else {
					// A non-zero what or an unparseable body re-enables the button and shows the
					// generic network toast, whichever request failed.
					btnGetCode.setEnabled(true);
					AppHelper.ShowToast(getResources().getString(R.string.toast_text10));
				}
			}

			super.handleMessage(msg);
		}
	};

}
