/*
 * Confirmation page shown after feedback is sent, with swipe-back handling from its
 * SwipeBackActivity base. The top bar's left button closes the page and its right button opens
 * FeedsBackListActivity. The right button's background is chosen once, in viewDidLoad, from config
 * key 21 through setMarker. Resume and pause only report page start and end to the analytics
 * agent.
 */
package com.brilarix.ecappactivites.tools;

import android.content.Intent;
import android.os.Bundle;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.ConfigRepository;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;

public class FeedsBackSuccessActivity extends SwipeBackActivity {
	
	private PageTopBar topbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feeds_back_success);
		
		viewDidLoad();
	}
	
	/**
	 * 完成ViewController逻辑
	 */
	public void viewDidLoad() {
		topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {
			
			@Override
			public void RightBtnClicked() {
				Intent newpage = new Intent(FeedsBackSuccessActivity.this, FeedsBackListActivity.class);
				startActivity(newpage);
			}
			
			@Override
			public void LeftBtnClicked() {
				finish();
			}
		});
		
		setMarker();
	}
	
	private void setMarker() {
		if (topbar != null) {
			// A nonzero key 21 picks the _m background and zero picks the plain one; this runs
			// only at creation, so a later change to the key shows only on a new instance.
			if (AppHelper.computeNumber(ConfigRepository.getConfig("21")) != 0) {
				topbar.setRightBg(R.drawable.right_btn_selector_m);
			} else {
				topbar.setRightBg(R.drawable.right_btn_selector);
			}
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FeedsBackSuccessActivity"); // 统计页面
		MobclickAgent.onResume(this);
	 }
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FeedsBackSuccessActivity");
		MobclickAgent.onPause(this);
	}
	
	
}
