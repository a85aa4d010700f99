/*
 * Shows the confirmation step of the online claim flow. onCreate inflates the layout, and initView
 * titles the bar and stores in fields the claim number and claimant views, the phone and
 * verification code inputs with their clear icons, the send-code button and the confirm button. No
 * listeners or values are set here, so the screen shows only what its layout defines.
 */
package com.brilarix.dpapp.ui.activity.user.claims;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.view.TitleBar;

/**
 * 
 * 在线理赔（确认信息）
 *
 */
public class OnLineClaimsTwoActivity extends BaseActivity {

	private TextView tv_claims_num;
	private TextView tv_claimer;
	private ImageView iv_claimer_arrow;
	private EditText et_phone;
	private ImageView iv_phone_delete;
	private Button bt_send_code;
	private EditText et_phone_code;
	private ImageView iv_code_delete;
	private Button bt_confirm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_online_claims_two);
		// This must run after setContentView, so that findViewById can find these ids in the
		// inflated layout.
		initView();
	}
	private void initView() {
		TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
		titleBar.showView("在线理赔", R.drawable.ic_arrow_left);
		tv_claims_num = (TextView) findViewById(R.id.tv_claims_num);
		tv_claimer = (TextView) findViewById(R.id.tv_claimer);
		iv_claimer_arrow = (ImageView) findViewById(R.id.iv_claimer_arrow);
		et_phone = (EditText) findViewById(R.id.et_phone);
		iv_phone_delete = (ImageView) findViewById(R.id.iv_phone_delete);
		// The button is only bound here; no handler sends a code.
		bt_send_code = (Button) findViewById(R.id.bt_send_code);
		et_phone_code = (EditText) findViewById(R.id.et_phone_code);
		iv_code_delete = (ImageView) findViewById(R.id.iv_code_delete);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		
	}

}
