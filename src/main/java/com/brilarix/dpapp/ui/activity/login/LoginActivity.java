/*
 * Login screen with two ways to a saved session. Phone login posts the name, the password and a
 * push regid to /sso/login.jspa. Third-party login first runs ShareSDK showUser for the chosen
 * platform, then posts that platform's user id and token with a numeric type to
 * /sso/weibo_binding.jspa. On code 1000, either path saves the session through SharedUtil and
 * finishes. The activity also finishes when it resumes, or receives a login intent, while
 * CommonTool reports a login, so screens opened from here can complete the login on their own.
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

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.tool.CommonTool;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyJsonHttpFailureResponseHandler;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.tool.util.SharedUtil;
import com.brilarix.dpapp.ui.activity.common.BaseKeyBoardActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：手机号+密码登录，或新浪微博/微信/QQ/人人授权后绑定登录
 */
public class LoginActivity extends BaseKeyBoardActivity implements
		View.OnClickListener, PlatformActionListener {
	/**
	 * Each input has a delete icon that is visible only while that field has text.
	 */
	private EditText name, password;
	private ImageView nameDelete, passwordDelete;
	/**
	 * Enabled only while the trimmed phone has at least 11 characters and the password is not
	 * empty, and disabled while a password login request runs.
	 */
	private Button login;
	/** 第三方类型，1：微博；2：QQ；3：微信；4：人人 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_main);
		// Initialised on each creation, before any authorize call can look up a platform.
		ShareSDK.initSDK(this);
		initView();
		// initIntent runs after initView because it writes into the name and password fields.
		initIntent(getIntent());
	}

	public void initView() {
		name = (EditText) findViewById(R.id.login_name);
		password = (EditText) findViewById(R.id.login_password);
		nameDelete = (ImageView) findViewById(R.id.login_name_delete);
		passwordDelete = (ImageView) findViewById(R.id.login_password_delete);
		login = (Button) findViewById(R.id.login_login);
		findViewById(R.id.login_exit).setOnClickListener(this);
		findViewById(R.id.login_forget_password).setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);
		findViewById(R.id.login_quick_login).setOnClickListener(this);
		findViewById(R.id.login_url).setOnClickListener(this);
		findViewById(R.id.login_sina).setOnClickListener(this);
		findViewById(R.id.login_weixin).setOnClickListener(this);
		findViewById(R.id.login_qq).setOnClickListener(this);
		findViewById(R.id.login_renren).setOnClickListener(this);
		nameDelete.setOnClickListener(this);
		passwordDelete.setOnClickListener(this);
		login.setOnClickListener(this);
		addTextChange(name, nameDelete);
		addTextChange(password, passwordDelete);
		// Starts disabled; the text watchers enable it once both fields qualify.
		login.setEnabled(false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() in step with the newest intent for any later reads.
		setIntent(intent);
		initIntent(intent);
	}

	/**
	 * "login"：快速登录/注册后已登录，直接关闭；"password"：找回密码后预填手机号
	 */
	private void initIntent(Intent intent) {
		// When the login extra is present but no session exists, the password extra is still
		// checked; that extra carries a phone number for the name field.
		if (intent.getStringExtra("login") != null && CommonTool.isLogin()) {
			finish();
		} else if (intent.getStringExtra("password") != null) {
			name.setText(intent.getStringExtra("password"));
			password.setText("");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从快速登录、注册等页面返回时已登录
		if (CommonTool.isLogin()) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.login_exit:// 退出
			finish();
			break;
		case R.id.login_name_delete:
			name.setText("");
			break;
		case R.id.login_password_delete:
			password.setText("");
			break;
		case R.id.login_login:// 登录
			// The length test runs first, so substring(0, 1) never sees a short string; for
			// example, 12345678901 passes, while 21234567890 or a ten-digit entry shows the toast.
			if (name.getText().toString().trim().length() < 11
					|| !"1".equals(name.getText().toString().trim()
							.substring(0, 1))) {
				Toast.makeText(LoginActivity.this, "请输入正确的手机号码",
						Toast.LENGTH_SHORT).show();
			} else if (password.getText().toString().length() < 1) {
				Toast.makeText(LoginActivity.this, "请输入密码",
						Toast.LENGTH_SHORT).show();
			} else {
				// Disabled to block repeated taps; the request's onFinish enables it again.
				login.setEnabled(false);
				loginHttp();
			}
			break;
		case R.id.login_register:// 注册
			intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.login_quick_login:// 手机快速登录
			intent = new Intent(this, PhoneLoginActivity.class);
			startActivity(intent);
			break;
		case R.id.login_forget_password:// 忘记密码
			intent = new Intent(this, PasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.login_url:
			intent = new Intent(this, UrlActivity.class);
			startActivity(intent);
			break;
		case R.id.login_sina:
			authorize(SinaWeibo.NAME, 1);
			break;
		case R.id.login_qq:
			authorize(QQ.NAME, 2);
			break;
		case R.id.login_weixin:
			authorize("Wechat", 3);
			break;
		case R.id.login_renren:
			authorize(Renren.NAME, 4);
			break;
		}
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
				// The watcher belongs to one field but recomputes the button from both fields, so
				// typing in either one updates it.
				if (s.length() > 0) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);
				}
				login.setEnabled(name.getText().toString().trim().length() >= 11
						&& password.getText().length() > 0);
			}
		});
	}

	/**
	 * Joins the two ids saved at push bind time with a bar; for example, userId u1 and channelId
	 * c2 give u1|c2.
	 */
	private String getRegid() {
		return CommonTool.getSharePreference(this, "userId") + "|"
				+ CommonTool.getSharePreference(this, "channelId");
	}

	private void loginHttp() {
		Map<String, String> parmas = new HashMap<String, String>();
		final String phoneStr = name.getText().toString().trim();
		parmas.put("name", phoneStr);
		parmas.put("password", password.getText().toString());
		parmas.put("client", "android");
		parmas.put("regid", getRegid());
		// Shows the shared loading dialog, which the handler's onFinish closes through its parent
		// class.
		HttpUtil.addLoad(LoginActivity.this);
		HttpUtil.post(LoginActivity.this, "/sso/login.jspa", parmas,
				new MyJsonHttpFailureResponseHandler() {
					@Override
					public void onFinish() {
						// Runs after both success and failure, re-enabling the button before the
						// parent class closes the dialog.
						login.setEnabled(true);
						super.onFinish();
					}

					@Override
					public void success(JSONObject response) {
						LogUtil.logMsg("http", "http code=" + response.optString("code"));
						try {
							// Code 1000 means success, and detail must then hold token, uid and
							// name; if any is missing, a JSONException is only printed and the
							// screen stays open.
							if ("1000".equals(response.getString("code"))) {
								JSONObject jsonObject = response.getJSONObject("detail");
								SharedUtil.getInstance().saveLogin(phoneStr,
										jsonObject.getString("token"),
										jsonObject.getString("uid"),
										jsonObject.getString("name"));
								finish();
							} else {
								// Any other code shows the server's message as a toast.
								Toast.makeText(LoginActivity.this,
										response.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 第三方授权并取用户信息，结果回到onComplete
	 */
	private void authorize(String platformName, int type) {
		// Kept in a field because the result arrives later in onComplete, and bindingHttp reads it
		// there.
		this.type = type;
		Platform platform = ShareSDK.getPlatform(platformName);
		platform.setPlatformActionListener(this);
		// showUser(null) authorises if needed and then fetches the user; the outcome arrives at
		// this activity's PlatformActionListener methods.
		platform.showUser(null);
	}

	@Override
	public void onComplete(final Platform platform, int action,
			HashMap<String, Object> res) {
		// 回调可能不在主线程
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The user id and token are read from the platform's stored data after
				// authorisation; the res map is not read.
				bindingHttp(platform.getDb().getUserId(), platform.getDb().getToken());
			}
		});
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onCancel(Platform platform, int action) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(LoginActivity.this, "取消授权", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 第三方账号绑定登录
	 */
	private void bindingHttp(String uid, String token) {
		// Uses an Object map because type is an int; name and password are sent empty on this
		// path.
		Map<String, Object> parmas = new HashMap<String, Object>();
		parmas.put("token", token);
		parmas.put("client", "android");
		parmas.put("regid", getRegid());
		parmas.put("wb_uid", uid);
		parmas.put("password", "");
		parmas.put("name", "");
		parmas.put("type", type);
		HttpUtil.addLoad(LoginActivity.this);
		HttpUtil.post(LoginActivity.this, false, "/sso/weibo_binding.jspa", parmas,
				new MyJsonHttpFailureResponseHandler() {
					// This handler does not override onFinish, so the parent class only closes the
					// loading dialog.
					@Override
					public void success(JSONObject response) {
						LogUtil.logMsg("http", "http code=" + response.optString("code"));
						try {
							if ("1000".equals(response.getString("code"))) {
								JSONObject jsonObject = response.getJSONObject("detail");
								// The returned name fills both the phone slot and the name slot.
								// Only token is required; the other fields become empty strings
								// through optString when missing.
								SharedUtil.getInstance().saveLogin(
										jsonObject.optString("name"),
										jsonObject.getString("token"),
										jsonObject.optString("uid"),
										jsonObject.optString("name"));
								finish();
							} else {
								Toast.makeText(LoginActivity.this,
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
