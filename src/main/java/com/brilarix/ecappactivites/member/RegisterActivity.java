/*
 * Registers a new member or sets a password for binding a phone, depending on the "type" extra.
 * Button clicks validate the input and send requests tagged 100, 200, 300 or 400. Every response
 * comes back to one Handler, which dispatches on msg.arg1. A registration (100) stores the token
 * and then fetches the profile (300). Binding (200) fetches the profile only when detail is true.
 * The profile result is loaded into AppConfig and the app goes home. A code request (400) starts a
 * countdown driven by self-posted what == 10 messages and registers an SMS observer, which finish
 * unregisters.
 */
package com.brilarix.ecappactivites.member;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecapphelper.AppConfig;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.SmsReceiver;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员注册和绑定手机
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
	private Button btnGetCode;
	public EditText etCode;
	private EditText etPhone;
	private EditText etPwd;
	private EditText etRepwd;
	private CheckBox cbAgreement;
	private LinearLayout loadingView;
	/**
	 * Observer on the SMS content URI. It is kept so that a second code request can replace it and
	 * finish can unregister it.
	 */
	private ContentObserver co;
	/**
	 * 0 means register; any other value means bind a phone. It selects the title, the endpoint and
	 * the request code.
	 */
	private int type = 0;
	
	/**
	 * Set on each resume and read in onPause, where it is posted with endDate under code 101.
	 */
	private double actDate;
	private double endDate;
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegisterActivity");
		MobclickAgent.onResume(this);
		
		actDate = AppHelper.getDoubleFromDateTime(new Date());
		
		// The code is filled from the clipboard only when the field is empty, so a code already
		// typed is kept.
		if(etCode != null && AppHelper.isNullOrEmpty(etCode.getText().toString())){
			etCode.setText( AppHelper.clipboardStr(this) );
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterActivity");
		MobclickAgent.onPause(this);
		
		endDate = AppHelper.getDoubleFromDateTime(new Date());
		// Every pause posts the span since the latest resume, so a visit interrupted by pauses is
		// reported as several spans.
		WebDataRequest.doPost(101, actDate, endDate);
	}
	
	@Override
	public void finish() {
		super.finish();
		// 如果验证码监听服务还存在则注销
		if (co != null)
			getContentResolver().unregisterContentObserver(co);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		viewDidLoad();
	}

	/**
	 * Must run after setContentView because it looks up views. The fields it assigns are later
	 * read by the handler.
	 */
	public void viewDidLoad() {
		// 通过type区分是注册还是绑定手机，0 注册；其他 绑定
		type = getIntent().getIntExtra("type", 0);

		PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {
			@Override
			public void LeftBtnClicked() {
				finish();
			}

			@Override
			public void RightBtnClicked() {

			}
		});

		Button btnRegist = (Button) findViewById(R.id.register_btnRegist);
		btnRegist.setOnClickListener(this);
		btnGetCode = (Button) findViewById(R.id.register_btnGetCode);
		btnGetCode.setOnClickListener(this);

		etPhone = (EditText) findViewById(R.id.register_etPhone);
		etCode = (EditText) findViewById(R.id.register_etCode);
		etPwd = (EditText) findViewById(R.id.register_etPwd);
		etRepwd = (EditText) findViewById(R.id.register_etRepwd);
		cbAgreement = (CheckBox) findViewById(R.id.register_cbAgreement);
		TextView tvAgree = (TextView) findViewById(R.id.register_readAgreement);
		tvAgree.setOnClickListener(this);

		if (type == 0) {
			// 如果标记为0则定向为注册页面
			topbar.setTitle(getString(R.string.text_register));
			btnRegist.setText(R.string.text_register);
		} else {
			// 否则定向为绑定手机
			topbar.setTitle(getString(R.string.text_binding_phone));
			btnRegist.setText(R.string.text_binding_phone);
		}

		loadingView = (LinearLayout) findViewById(R.id.loading_view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {// 根据按钮的ID，判断执行哪个操作
		case R.id.register_btnRegist:
			onClickRegist();
			break;
		case R.id.register_btnGetCode:
			onClickGetCode();
			break;
		case R.id.register_readAgreement:
			// Opens the agreement page with a fixed bulletin id.
			Intent newpage = new Intent(this, AgreementActivity.class); 
			newpage.putExtra("BulletinId", "20000000100010001000100000000003"); 
			startActivity(newpage); 
			break;
		}
	}

	private void onClickGetCode() {
		String phone = etPhone.getText().toString();
		if (AppHelper.isMobileNO(phone)) {
			// The button stays disabled until the response arrives. It is re-enabled on failure,
			// on an existing number, or when the countdown reaches 0.
			btnGetCode.setEnabled(false);
			WebDataRequest.requestGet(400, handler, "/system/mobilephone_vcode.jspa?mobile_phone="
							+ phone + "&check_exist=true");
		} else {
			AppHelper.ShowToast(getString(R.string.toast_text1));
		}
	}

	/**
	 * Checks run in order, and the first failure shows a toast, focuses the field and returns.
	 * Example: pwd "abc123" and repwd "abc124" pass the empty check and validatePwd, then stop at
	 * the equality check.
	 */
	private void onClickRegist() {
		String phone = etPhone.getText().toString();
		if (!AppHelper.isMobileNO(phone)) {
			AppHelper.ShowToast("请输入正确的手机号！");
			etPhone.requestFocus();
			return;
		}

		String code = etCode.getText().toString();
		if (AppHelper.isNullOrEmpty(code)) {
			AppHelper.ShowToast("请输入验证码！");
			etCode.requestFocus();
			return;
		}

		String pwd = etPwd.getText().toString();
		String repwd = etRepwd.getText().toString();
		if (AppHelper.isNullOrEmpty(repwd)) {
			AppHelper.ShowToast("请输入新密码！");
			etRepwd.requestFocus();
			return;
		}

		if (!AppHelper.validatePwd(pwd)) {
			AppHelper.ShowToast("请输入6-16位包含数字和字母的密码！");
			etPwd.requestFocus();
			return;
		}

		if (!pwd.equals(repwd)) {
			AppHelper.ShowToast("密码输入不一致！");
			etRepwd.requestFocus();
			return;
		}

		if (!cbAgreement.isChecked()) {
			AppHelper.ShowToast("请同意德邦注册协议！");
			return;
		}

		// Hidden again by the failure branches, a false binding result, or the profile response.
		loadingView.setVisibility(View.VISIBLE);

		if (type == 0) {
			// Request code 100 and code 200 route the response to different handler branches.
			String body = String.format("{\"mobile_phone\":\"%s\",\"email\":\"\",\"password\":\"%s\",\"vcode\":\"%s\"}", phone, pwd, code);
			WebDataRequest.requestPost(100, handler, "/member/register.jspa", body);
		} else {
			String body = String.format("{\"mobile_phone\":\"%s\",\"password\":\"%s\",\"vcode\":\"%s\"}", phone, pwd, code);
			WebDataRequest.requestPost(200, handler, "/sso/create_pwd.jspa", body);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A what value other than 10 or 0, or text that fails validation, falls to the last
			// branch, which resets the button and loading view and shows a toast.
			String responseText = msg.getData().getString("ResponseText");
			// Countdown tick where arg1 is the seconds left. Each tick shows arg1 and posts arg1 -
			// 1 after 1000 ms. Starting at 60, the label reaches 0 and the button is restored
			// about 60 seconds later.
			if (msg.what == 10) {
				if (msg.arg1 == 0) {
					btnGetCode.setText(getString(R.string.text_get_code));
					btnGetCode.setEnabled(true);
				} else {
					btnGetCode.setText(msg.arg1 + getString(R.string.text_second));
					Message m = new Message();
					m.what = 10;
					m.arg1 = msg.arg1 - 1;
					handler.sendMessageDelayed(m, 1000);
				}
			} else if (msg.what == 0 && WebDataRequestHelper.validateJsonResponse(responseText)) {// 回调正确
				JSONObject responseJson = WebDataRequestHelper.getJsonObject(responseText);
				if (WebDataRequestHelper.validateJsonObject(responseJson, RegisterActivity.this)) {
					try {
						JSONObject json;
						// arg1 carries the request code given to requestGet or requestPost.
						switch (msg.arg1) {
						case 100:
							json = responseJson.getJSONObject("detail");
							AppConfig config = AppConfig.sharedInstance();
							// The token is stored and persisted before the profile request is
							// sent.
							config.Token = json.getString("token");
							config.saveToPreference();
							getProfile();
							break;
						case 200:
							// Binding only moves on to the profile when detail is true; otherwise
							// the loading view is hidden and a message is shown.
							boolean result = responseJson.getBoolean("detail");
							if (result) {
								getProfile();
							} else {
								loadingView.setVisibility(View.GONE);
								AppHelper.ShowToast(getResources().getString(R.string.toast_text10));
							}
							break;
						case 300:
							loadingView.setVisibility(View.GONE);
							json = responseJson.getJSONObject("detail");
							AppConfig.sharedInstance().getProfile(json);
							AppHelper.goHome(RegisterActivity.this, 0);
							break;
						case 400:
							// The code request uses check_exist=true, and a false detail is shown
							// as "number already registered".
							result = responseJson.getBoolean("detail");
							if (result) {
								btnGetCode.setEnabled(false);
								Message msg1 = new Message();
								msg1.what = 10;
								// Seeds the countdown at 60 seconds. sendMessage runs the first
								// tick right away.
								msg1.arg1 = 60;
								handler.sendMessage(msg1);
								// 监听短信以读取验证码
								if (co != null)
									getContentResolver().unregisterContentObserver(co);
								co = new SmsReceiver(new Handler(), RegisterActivity.this);
								getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, co);
							} else {
								btnGetCode.setEnabled(true);
								AppHelper.ShowToast("该手机号码已注册");
							}
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// The JSON object was rejected, so both controls are reset without the generic
					// toast.
					btnGetCode.setEnabled(true);
					loadingView.setVisibility(View.GONE);
				}
			} else {
				btnGetCode.setEnabled(true);
				loadingView.setVisibility(View.GONE);
				AppHelper.ShowToast(getResources().getString(R.string.toast_text10));
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Shared by the register and bind paths. Its reply arrives as arg1 300.
	 */
	private void getProfile() {
		WebDataRequest.requestGet(300, handler, "/member/profile_detail.jspa");
	}
}
