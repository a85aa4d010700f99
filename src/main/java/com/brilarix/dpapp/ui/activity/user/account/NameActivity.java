/*
 * Lets the user edit the name and saves it with the same profile_edits post that AccountActivity
 * uses. The gender and birthday received as extras are resent unchanged. The OK button is enabled
 * only while the field has text, and a click still rejects whitespace-only input. On a "1000"
 * response the entered name is returned under "name" with RESULT_OK and the screen finishes; other
 * codes show the server message and keep the screen open.
 */
package com.brilarix.dpapp.ui.activity.user.account;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改名字页
 * 
 * 该页面功能:修改名字
 */
public class NameActivity extends BaseKeyBoardActivity implements View.OnClickListener {
	
	private EditText name;
	private ImageView nameDelete;
	
	private Button ok;
	/**
	 * Carried through from the intent only so the save post resends them unchanged.
	 */
	private String gender;
	private long birthday;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_account_name);
		initView();
	}
	
	/**
	 * 初始化页面控件
	 */
	public void initView(){
		name=(EditText)findViewById(R.id.name_name);
		nameDelete=(ImageView)findViewById(R.id.name_name_delete);
		ok=(Button)findViewById(R.id.name_ok);
		
		findViewById(R.id.name_exit).setOnClickListener(this);
		findViewById(R.id.name_name_delete).setOnClickListener(this);
		ok.setOnClickListener(this);
		
		addTextChanage();
		gender=getIntent().getStringExtra("gender");
		// 生日以字符串形式传入
		String birthdayStr=getIntent().getStringExtra("birthday");
		// A missing or empty birthday becomes 0 and is sent as "0"; a non-numeric string throws
		// NumberFormatException.
		birthday=(birthdayStr != null && birthdayStr.length() > 0) ? Long.parseLong(birthdayStr) : 0L;
		// Disabled until the text watcher first sees a non-empty field.
		ok.setEnabled(false);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.name_exit:
			finish();
			break;
		case R.id.name_name_delete:
			name.setText("");
			break;
		case R.id.name_ok:
			// Catches input such as "   ", which enables the button but trims to nothing.
			if(name.getText().toString().trim().length()<1){
				Toast.makeText(this, "请输入新的名称", Toast.LENGTH_SHORT).show();
			}else{
				okHttp();
			}
			break;
		}
	}

	/**
	 * 输入框内容改变
	 */
	private void addTextChanage(){
		name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Length includes spaces, so any character shows the delete icon and enables OK.
				if (s.length() > 0) {
					nameDelete.setVisibility(View.VISIBLE);
					ok.setEnabled(true);
				} else {
					nameDelete.setVisibility(View.GONE);
					ok.setEnabled(false);
				}
				
			}
		});

	}
	
	/**
	 * post提交
	 */
	private void okHttp() {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("real_name", name.getText().toString());
		params.put("gender", gender);
		params.put("birthday", birthday + "");
		
		// Captured before the post so the returned name is the one sent, not what the field holds
		// when the response arrives.
		final String nameStr=name.getText().toString();
		
		HttpUtil.addLoad(NameActivity.this);
		HttpUtil.post(this, true, "/member/profile_edits.jspa", params, new MyJsonHttpFailureResponseHandler() {

			@Override
			public void success(JSONObject response) {
				LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));
				try {
					String code = response.getString("code");
					if ("1000".equals(code)) {
						// AccountActivity reads only this intent's "name" extra; the target class
						// has no effect on setResult.
						Intent intent = new Intent(NameActivity.this, AccountActivity.class);
						intent.putExtra("name", nameStr);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Toast.makeText(NameActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
}
