/*
 * Lets the user set a first password or change an existing one, depending on the "password" intent
 * extra. The value "0" hides the old-password row and titles the screen for setting a password;
 * any other value, including a missing extra, requires the old password. initView wires the three
 * inputs and their clear icons, and a text watcher on each field keeps its clear icon and the OK
 * button's enabled state in step with which fields are filled. Tapping OK runs ordered local
 * checks, then okHttp posts the passwords, and on code "1000" the screen returns RESULT_OK to its
 * caller and closes.
 */
package com.brilarix.dpapp.ui.activity.user.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyJsonHttpFailureResponseHandler;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.ui.activity.common.BaseKeyBoardActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户-密码界面
 */
public class PasswordActivity extends BaseKeyBoardActivity implements
		View.OnClickListener {
	// 旧密码输入框
	private EditText oldPassword;
	// 新密码输入框
	private EditText newPassword;
	// 重复新密码输入框
	private EditText newAgainPassword;
	// 旧密码清除按钮
	private ImageView oldPasswordDelete;
	// 新密码清除按钮
	private ImageView newPasswordDelete;
	// 重复新密码清除按钮
	private ImageView newAgainDelete;
	// 旧密码布局
	private LinearLayout oldLayout;
	// 标题
	private TextView title;
	// 确定按钮
	private Button ok;
	// 是否设置过密码
	private String isPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because every findViewById there looks up views
		// inside it.
		setContentView(R.layout.user_account_password);
		initView();
	}
 
	public void initView() {
		oldPassword = (EditText) findViewById(R.id.password_password_old);
		newPassword = (EditText) findViewById(R.id.password_password_new);
		newAgainPassword = (EditText) findViewById(R.id.password_password_new_again);
		
		oldPasswordDelete = (ImageView) findViewById(R.id.password_password_old_delete);
		newPasswordDelete = (ImageView) findViewById(R.id.password_password_new_delete);
		newAgainDelete = (ImageView) findViewById(R.id.password_password_new_again_delete);

		oldLayout = (LinearLayout) findViewById(R.id.password_old_layout);
		title = (TextView) findViewById(R.id.password_title);
		ok = (Button) findViewById(R.id.password_ok);
		
		findViewById(R.id.password_exit).setOnClickListener(this);
		oldPasswordDelete.setOnClickListener(this);
		newPasswordDelete.setOnClickListener(this);
		newAgainDelete.setOnClickListener(this);
		ok.setOnClickListener(this);

		// OK starts disabled, and only the watchers turn it back on once the required fields are
		// non-empty, so enabling it never depends on length or on the two new passwords matching.
		addTextChanged();
		ok.setEnabled(false);

		// Every later check uses "0".equals(isPassword), so null (extra absent) is handled like
		// "1": the old password is shown, required and sent.
		isPassword = getIntent().getStringExtra("password");
		if ("0".equals(isPassword)) {
			// 没有设置密码，旧密码布局隐藏，标题置为设置密码
			oldLayout.setVisibility(View.GONE);
			title.setText("设置密码");
		} else {
			// 有密码，标题置为修改密码，旧密码布局显示
			oldLayout.setVisibility(View.VISIBLE);
			title.setText("修改密码");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_exit:
			// 点击退出，结束此界面
			finish();
			break;
		case R.id.password_password_old_delete:
			// 删除旧密码上一次输入
			oldPassword.setText("");
			break;
		case R.id.password_password_new_delete:
			// 删除新密码上次输入
			newPassword.setText("");
			break;
		case R.id.password_password_new_again_delete:
			// 删除重复新密码上次输入
			newAgainPassword.setText("");
			break;
		case R.id.password_ok:
			// 点击确定，判断旧密码输入框是否有输入字符
			if (!"0".equals(isPassword)) {
				if (oldPassword.getText().toString().length() < 1) {
					// 旧密码输入框没有输入字符，提示输入旧密码
					Toast.makeText(PasswordActivity.this, "请输入旧密码",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// 判断新密码输入框是否有输入字符
			if (newPassword.getText().toString().length() < 1) {
				// 新密码输入框没有输入字符，提示输入新密码
				Toast.makeText(PasswordActivity.this, "请输入您的新密码",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// 判断新密码小于6位，要求密码不能小于6位
			if(newPassword.getText().toString().length() < 6) {
				Toast.makeText(PasswordActivity.this, "密码不能少于六位",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// 判断重复新密码输入框是否有输入字符
			if (newAgainPassword.getText().toString().length() < 1) {
				// 重复新密码输入框没有输入字符，提示请再次输入新密码
				Toast.makeText(PasswordActivity.this, "请再次输入您的新密码",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The comparison is exact and case-sensitive; for example "abc123" and "ABC123" are
			// rejected as different.
			if (!newAgainPassword.getText().toString()
					.equals(newPassword.getText().toString())) {
				// 1.重复新密码输入框有输入字符
				// 2.重复新密码输入框输入字符和新密码输入框输入字符不一致，
				// 提示两次密码不一致
				Toast.makeText(PasswordActivity.this, "两次密码输入不一致",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// 1.设置过密码，并且老密码输入框有输入字符
			// 2.或者没有设置过密码
			// 同时
			// 新密码输入框有输入字符
			// 重复新密码输入框也有字符
			// 进行修改密码的操作
			okHttp();
			break;
		}
	}

	/**
	 * 设置输入监听
	 */
	private void addTextChanged() {
		// Each call pairs one input with its own clear icon, so every field gets a separate
		// watcher.
		addTextChanged(oldPassword, oldPasswordDelete);
		addTextChanged(newPassword, newPasswordDelete);
		addTextChanged(newAgainPassword, newAgainDelete);
	}
	
	/**
	 * 设置文本监听
	 * 
	 * @param editText 输入框
	 * @param delete 对应的清除按钮
	 */
	private void addTextChanged(final EditText editText,
			final ImageView delete) {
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
				// 有输入字符
				if (s.length() > 0) {
					// 显示清除按钮
					delete.setVisibility(View.VISIBLE);
				}else{
					delete.setVisibility(View.GONE);
				}
				// 是否设置过密码
				if(!"0".equals(isPassword)){
					// 设置过密码，旧密码输入框有输入字符
					if ((oldPassword.getText().toString().length() > 0)// 旧密码是否为空
							&& (newPassword.getText().toString().length() > 0) // 新密码是否为空
							&& (newAgainPassword.getText().toString().length() > 0)) {// 重复新密码是否为空
						// 确定按钮
						ok.setEnabled(true);
					} else {
						// 确定不可点击状态
						ok.setEnabled(false);
					}
				}else{
					//1.没有设置过密码，无需考虑旧密码是否输入字符
					//2.只要新密码输入框和重复新密码输入框都已输入字符
					if((newPassword.getText().toString().length() > 0) // 新密码是否为空
							&& (newAgainPassword.getText().toString().length() > 0)) {// 重复新密码是否为空
						ok.setEnabled(true);
					}else{
						ok.setEnabled(false);
					}
				}
			}
		});
	}
	
	/**
	 * 修改密码接口
	 */
	private void okHttp() {
		Map<String,String> params = new HashMap<String,String>();
		//设置过密码，传递旧密码参数
		if(!"0".equals(isPassword)){
			params.put("original_password",oldPassword.getText().toString());
		}
		params.put("new_password",newPassword.getText().toString());//新密码
		// 获取加载器
		HttpUtil.addLoad(this);
		HttpUtil.post(
				this,
				true, 
				"/member/change_password.jspa", 
				params,
				new MyJsonHttpFailureResponseHandler() {
					@Override
					public void success(JSONObject response) {
						LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));
						try {
							String code = response.getString("code");
							// "1000" is handled as success; any other code shows the server's
							// "message" and keeps the screen open for another try.
							if("1000".equals(code)){
								// 成功，向AccountActivity界面回传修改密码成功的标志
								Intent intent = new Intent(PasswordActivity.this, AccountActivity.class);
								// The caller receives "1" (a password is set) under "password"
								// together with RESULT_OK.
								intent.putExtra("password", "1");
								// 设置回调
								setResult(Activity.
										RESULT_OK, intent);
								// 关闭此界面
								finish();
							}else{
								Toast.makeText(PasswordActivity.this,
										response.getString("message"), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							// A response without "code", or a failure response without "message",
							// lands here and is only logged, so the screen stays open with no
							// toast.
							e.printStackTrace();
						}
					}
				});
	}
}
