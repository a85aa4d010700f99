/*
 * Shows the online service terms screen: onCreate sets the layout, then initView fills in the
 * title bar text and back-arrow icon.
 */
package com.brilarix.dpapp.ui.activity.user.claims;

import android.os.Bundle;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.view.TitleBar;

/****
 * 在线服务条款
 * 
 */
public class OnLineServiceActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_online_service);
		// initView must run after setContentView, since findViewById looks up the title bar in
		// that layout.
		initView();
	}

	private void initView() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.showView("示例在线服务条款", R.drawable.ic_arrow_left);
	}

}
