/*
 * Confirmation screen opened after a successful coupon exchange. Its two actions are going back
 * through the top bar's left button, or opening the owned-coupon list through the submit button.
 * Page start and end are reported to the analytics agent on resume and pause.
 */
package com.brilarix.ecappactivites.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brilarix.dpapp.R;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;

public class ExchangeCouponSuccessActivity  extends SwipeBackActivity  {	
	@Override	
	public void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart("ExchangeCouponSuccessActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ExchangeCouponSuccessActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_coupon_success);
		viewDidLoad();
	}
	
	public void viewDidLoad(){
		final PageTopBar  topbar = (PageTopBar)findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener(){
			// The right top-bar button has no action on this screen.
			@Override
			public void RightBtnClicked() {
			}
			@Override
			public void LeftBtnClicked() {
				ExchangeCouponSuccessActivity.this.finish();
			}
		});	
		
		Button btnSubmit = (Button)findViewById(R.id.btn_Submit);
		btnSubmit.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Opens MyCouponListActivity without the CanBack extra. This screen is not
				// finished, so it stays beneath the new one.
				Intent newpage = new Intent(ExchangeCouponSuccessActivity.this, MyCouponListActivity.class);
				startActivity(newpage);
			}
			
		});
	}

}
