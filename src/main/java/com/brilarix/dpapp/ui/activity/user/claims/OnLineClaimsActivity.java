/*
 * Shows the first screen of the online claim flow. onCreate inflates the layout, and initView sets
 * a titled bar with a back arrow and looks up the claim number input, scan icon, service item text
 * and confirm button.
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
 * 在线理赔
 *
 */
public class OnLineClaimsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_online_claims);
		initView();
	}

	private void initView() {
		TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
		titleBar.showView("在线理赔", R.drawable.ic_arrow_left);

		// These views are held only in local variables and get no listeners, so nothing on this
		// screen reacts to input yet.
		EditText et_claims_num = (EditText) findViewById(R.id.et_claims_num);
		ImageView iv_scan_claims = (ImageView) findViewById(R.id.iv_scan_claims);
		TextView tv_service_item = (TextView) findViewById(R.id.tv_service_item);
		Button bt_confirm = (Button) findViewById(R.id.bt_confirm);
	}
}
