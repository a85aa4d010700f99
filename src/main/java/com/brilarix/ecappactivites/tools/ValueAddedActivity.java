/*
 * A swipe-back page that shows a fixed layout. Tapped items open BulletinDetailActivity with the
 * id held in their view tag. Resume and pause timestamps are posted with code 119 on each pause.
 */
package com.brilarix.ecappactivites.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilarix.dpapp.R;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.PageTopBar.TopBarClickListener;
import com.brilarix.ecapphelper.SwipeBackActivity;
import com.brilarix.ecapphelper.WebDataRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class ValueAddedActivity extends SwipeBackActivity {
	
	private double actDate;
	private double endDate;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ValueAddedActivity"); 
        MobclickAgent.onResume(this);
        actDate = AppHelper.getDoubleFromDateTime(new Date());
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ValueAddedActivity"); 
        MobclickAgent.onPause(this);
        endDate = AppHelper.getDoubleFromDateTime(new Date());
		WebDataRequest.doPost(119, actDate, endDate);
	}
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_valueadded);
		viewDidLoad();
	}
	public void viewDidLoad(){
		PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new TopBarClickListener() {
			public void RightBtnClicked() {}
			public void LeftBtnClicked() {
				finish();
			}
		});
	}
	
	/**
	 * Public, returning void and taking one View, which is the form a layout onClick attribute
	 * calls. The view's tag must be a String, or the cast throws.
	 */
	public void itemClicked(View view){
		Intent newpage = new Intent(this,com.brilarix.ecappactivites.tools.BulletinDetailActivity.class);
		newpage.putExtra("BulletinId", (String)view.getTag());
		startActivity(newpage);
	}
	
}
