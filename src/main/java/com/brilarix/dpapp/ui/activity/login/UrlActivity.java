/*
 * Shows a screen with a text label and two input fields; tapping the exit view closes it, while
 * other clicks reach the default branch and do nothing.
 */
package com.brilarix.dpapp.ui.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.ui.activity.common.BaseKeyBoardActivity;

/**
 * 更换url
 * 
 */
public class UrlActivity extends BaseKeyBoardActivity implements View.OnClickListener {
	
	private TextView text;
	private EditText edit, url_edit2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_url);
		initView();
	} 

	public void initView() {
		text = (TextView) findViewById(R.id.url_text);
		edit = (EditText) findViewById(R.id.url_edit);
		url_edit2 = (EditText) findViewById(R.id.url_edit2);
		findViewById(R.id.url_exit).setOnClickListener(this);
		// Both the exit and ok views route to onClick below.
		findViewById(R.id.url_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.url_exit:
			finish();
			break;

		default:
			break;
		}

	}

	
}
