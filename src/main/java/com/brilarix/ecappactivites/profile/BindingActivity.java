/*
 * Binds a new phone number (type 1) or email (type 2). It first requests a verification code, then
 * posts the number or address together with that code. One handler takes the server replies
 * through msg.arg1 (100 code request, 200 bind, 300 profile reload). It also takes a countdown
 * under msg.what 10 that posts itself again each second. After a successful code request, an
 * SmsReceiver content observer watches the SMS store. A successful bind loads the profile into
 * AppConfig and returns to ProfileDetailActivity.
 */
package com.brilarix.ecappactivites.profile;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brilarix.dpapp.R;
import com.brilarix.ecapphelper.AppConfig;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.SmsReceiver;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingActivity extends Activity {

	private EditText etPhoneMail;
	public EditText etCode;
	private Button btnGetCode;
	private LinearLayout loadingView;

	/**
	 * Null until a code request succeeds, and replaced on every later success.
	 */
	private ContentObserver co;
	// 1.绑定手机 2.绑定邮箱
	private int type = 0;

	/**
	 * Unregisters the SMS observer added after a successful code request; onDestroy and a new
	 * code request also remove it.
	 */
	public void finish() {
		if (co != null) {
			getContentResolver().unregisterContentObserver(co);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (co != null) {
			getContentResolver().unregisterContentObserver(co);
			co = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		viewDidLoad();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BindingActivity");
		MobclickAgent.onResume(this);

		// Fills the code field from the clipboard only when the field is empty, so text the user
		// typed is never overwritten.
		if (etCode != null && AppHelper.isNullOrEmpty(etCode.getText().toString())) {
			etCode.setText(AppHelper.clipboardStr(this));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BindingActivity");
		MobclickAgent.onPause(this);
	}

	// 界面加载完成后开始执行
	public void viewDidLoad() {
		type = getIntent().getIntExtra("type", 0);

		PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {
			@Override
			public void RightBtnClicked() {

			}

			@Override
			public void LeftBtnClicked() {
				finish();
			}
		});

		etPhoneMail = (EditText) findViewById(R.id.binding_etPhoneMail);
		if (type == 1) {
			etPhoneMail.setHint(R.string.hint_text1);
		} else {
			etPhoneMail.setHint(R.string.hint_text7);
		}

		btnGetCode = (Button) findViewById(R.id.binding_btnGetCode);
		btnGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickGetCode();
			}
		});

		etCode = (EditText) findViewById(R.id.binding_etCode);
		Button btnConfirm = (Button) findViewById(R.id.binding_btnConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickConfirm();
			}
		});

		loadingView = (LinearLayout) findViewById(R.id.loading_view);
	}

	private void onClickGetCode() {
		String phone = etPhoneMail.getText().toString();

		// Each format check applies only to its own type. A phone-format failure matters only for
		// type 1, and an email-format failure only for type 2.
		if (!AppHelper.isMobileNO(phone) && type == 1) {
			AppHelper.ShowToast(getString(R.string.toast_text1));
			etPhoneMail.requestFocus();
			return;
		}
		if (!AppHelper.isEmail(phone) && type == 2) {
			AppHelper.ShowToast(getString(R.string.toast_text8));
			etPhoneMail.requestFocus();
			return;
		}
		// 向服务器提交验证码请求
		if (AppHelper.isMobileNO(phone) && type == 1) {
			// check_exist=true is sent with the request. A detail of false in the reply is
			// reported to the user as already bound.
			WebDataRequest.requestGet(
					100,
					handler,
					String.format(
							"/system/mobilephone_vcode.jspa?mobile_phone=%s&check_exist=true",
							phone));
		}
		if (AppHelper.isEmail(phone) && type == 2) {
			WebDataRequest.requestGet(
					100,
					handler,
					String.format(
							"/system/email_vcode.jspa?email=%s&check_exist=true",
							phone));
		}
		// 暂时禁用获取按钮,直到验证码获取结束
		btnGetCode.setEnabled(false);
	}

	private void onClickConfirm() {
		// 判断是否输入正确的手机号码或邮箱
		String phone = etPhoneMail.getText().toString();
		if (!AppHelper.isMobileNO(phone) && type == 1) {
			AppHelper.ShowToast(getString(R.string.toast_text1));
			etPhoneMail.requestFocus();
			return;
		}
		if (!AppHelper.isEmail(phone) && type == 2) {
			AppHelper.ShowToast(getString(R.string.toast_text8));
			etPhoneMail.requestFocus();
			return;
		}
		// 判断是否输入验证码
		String code = etCode.getText().toString();
		if (AppHelper.isNullOrEmpty(code)) {
			AppHelper.ShowToast(getString(R.string.toast_text3));
			etCode.requestFocus();
			return;
		}
		// 向服务器提交绑定信息
		if (AppHelper.isMobileNO(phone) && type == 1) {
			// JSONObject.quote wraps and escapes each value as a JSON string. For example, code
			// 4821 becomes "vcode":"4821", so quotes in the input cannot break the body.
			String body = String
					.format("{\"mobile_phone\":%s,\"vcode\":%s}",
							JSONObject.quote(phone), JSONObject.quote(code));
			// The overlay appears only when a request is actually sent. The handler hides it on
			// the reply.
			loadingView.setVisibility(View.VISIBLE);
			WebDataRequest.requestPost(200, handler,
					"/member/mobilephone_change.jspa", body);
		}
		if (AppHelper.isEmail(phone) && type == 2) {
			String body = String.format("{\"email\":%s,\"vcode\":%s}",
					JSONObject.quote(phone), JSONObject.quote(code));
			loadingView.setVisibility(View.VISIBLE);
			WebDataRequest.requestPost(200, handler,
					"/member/email_change.jspa", body);
		}
	}

	// 处理服务器接口返回的内容
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String responseText = msg.getData().getString("ResponseText");
			JSONObject responseJson;
			// arg1 holds the seconds left. At 60 the button shows 60 plus the seconds label, and
			// 59 is posted 1000 ms later, and so on. At 0 the label is restored and the button
			// enabled again.
			if (msg.what == 10) {
				// 倒计时
				if (msg.arg1 == 0) {
					btnGetCode.setText(getString(R.string.text_get_code));
					btnGetCode.setEnabled(true);
				} else {
					btnGetCode.setText(msg.arg1 + getString(R.string.text_second));
					Message m = new Message();
					m.what = 10;
					m.arg1 = msg.arg1-1;
					handler.sendMessageDelayed(m, 1000);
				}
			} else {
				// Every reply that is not a countdown tick hides the overlay.
				loadingView.setVisibility(View.GONE);
				if (msg.what == 0
						&& WebDataRequestHelper
								.validateJsonResponse(responseText)) {
					responseJson = WebDataRequestHelper
							.getJsonObject(responseText);
					if (!WebDataRequestHelper.validateJsonObject(responseJson,
							BindingActivity.this)) {
						// A rejected response re-enables the button so the user can request a code
						// again.
						btnGetCode.setEnabled(true);
						return;
					}
					try {
						switch (msg.arg1) {
						case 100:
							// 获取验证码
							if (responseJson.getBoolean("detail")) {
								// 验证码获取成功
								btnGetCode.setEnabled(false);
								// The countdown starts at 60 right away.
								Message m = new Message();
								m.what = 10;
								m.arg1 = 60;
								handler.sendMessage(m);
								// 监听短信
								if (co != null) {
									// Any earlier observer is removed before it is replaced, so at
									// most one stays registered.
									getContentResolver().unregisterContentObserver(co);
								}
								co = new SmsReceiver(new Handler(),
										BindingActivity.this);
								// Watches the SMS store so SmsReceiver can react to the incoming
								// code; finish() or onDestroy() unregisters it.
								getContentResolver().registerContentObserver(
										Uri.parse("content://sms/"), true, co);
							} else {
								// 验证码获取失败
								btnGetCode.setEnabled(true);
								// The two toasts say that the phone number or the email is already
								// bound.
								if (type == 1) {
									AppHelper.ShowToast("该手机号码已被绑定");
								} else {
									AppHelper.ShowToast("该邮箱已被绑定");
								}
							}
							break;
						case 200:
							// 绑定成功
							if (responseJson.getBoolean("detail")) {
								// 重新加载用户资料
								WebDataRequest.requestGet(300, handler,
										"/member/profile_detail.jspa");
							}
							break;
						case 300:
							// 加载用户资料
							JSONObject json = responseJson
									.getJSONObject("detail");
							// The profile JSON goes to AppConfig first, and only then is the
							// profile page started.
							AppConfig.sharedInstance().getProfile(json);
							Intent newpage = new Intent(BindingActivity.this,
									ProfileDetailActivity.class);
							// CLEAR_TOP: if ProfileDetailActivity is already in the task, every
							// activity above it, this one included, is finished.
							newpage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(newpage);
							break;
						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A failed or invalid reply re-enables the get-code button and shows the
					// generic toast.
					btnGetCode.setEnabled(true);
					AppHelper.ShowToast(getResources().getString(
							R.string.toast_text10));
				}
			}
			super.handleMessage(msg);
		}
	};
}
