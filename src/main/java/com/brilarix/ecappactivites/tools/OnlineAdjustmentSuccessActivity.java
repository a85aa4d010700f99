/*
 * Final screen of the online claim flow, opened after a submission succeeds. It only offers
 * navigation and reports page views to the analytics SDK on resume and pause.
 */
package com.brilarix.ecappactivites.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brilarix.dpapp.R;
import com.brilarix.ecappactivites.common.RootActivity;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;

public class OnlineAdjustmentSuccessActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_online_adjustment_success);
		this.viewDidLoad();
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		// The page name must match the one passed to onPageEnd in onPause, so the analytics SDK
		// can pair the two calls.
		MobclickAgent.onPageStart("OnlineAdjustmentSuccessActivity"); //统计页面
		MobclickAgent.onResume(this);		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OnlineAdjustmentSuccessActivity");
		MobclickAgent.onPause(this);
	}
	
	public void viewDidLoad()
	{
		//标题栏
		PageTopBar topbar = (PageTopBar)findViewById(R.id.topbar);
		// The right button opens the claim list. The left one closes this screen and returns to
		// whichever screen opened it.
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {
			
			@Override
			public void RightBtnClicked() {
				Intent newpage = new Intent(OnlineAdjustmentSuccessActivity.this, OnlineAdjustmentListActivity.class);
				OnlineAdjustmentSuccessActivity.this.startActivity(newpage);				
			}
			
			@Override
			public void LeftBtnClicked() {
				OnlineAdjustmentSuccessActivity.this.finish();
			}
		});
		
		// Despite its id, this button submits nothing. It starts the root activity with no intent
		// flags, so the claim screens stay on the stack beneath it.
		Button btnSubmit = (Button)findViewById(R.id.btn_Submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent newpage = new Intent(OnlineAdjustmentSuccessActivity.this, RootActivity.class);
				OnlineAdjustmentSuccessActivity.this.startActivity(newpage);				
			}
		});
	}
}
