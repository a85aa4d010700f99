/*
 * Confirmation screen shown after an order is placed. It offers a share popup and a button that
 * goes back to RootActivity with an "order" extra. Tapping share also registers a SmsReceiver
 * observer on the SMS content URI, replacing any earlier one. Clearing co after it is unregistered
 * means a later finish or onDestroy will not unregister it again. Page timing is reported to
 * MobclickAgent on resume and pause.
 */
package com.brilarix.ecappactivites.order;

import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.brilarix.dpapp.R;
import com.brilarix.ecappactivites.common.RootActivity;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.SharePopupWindow;
import com.brilarix.ecapphelper.SmsReceiver;
import com.brilarix.ecapphelper.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;

public class OrderSuccessActivity extends SwipeBackActivity {
	 /**
	  * Created on the first share tap and reused on later taps.
	  */
	 private SharePopupWindow mHomeSharePopupWindow;
		/**
		 * Passed to the popup each time it is shown through setRoot_masking.
		 */
		private View marskView;
		private ContentObserver co;
	@Override
	public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("OrderSuccessActivity");
        MobclickAgent.onPause(this);
	}
	@Override
	public void finish(){
		// co is null unless share was tapped. The SMS observer is released when the activity
		// finishes or is destroyed.
		if(co!=null){
			getContentResolver().unregisterContentObserver(co);
			co = null;
		}
		super.finish();
	}
	@Override
	protected void onDestroy(){
		if(co!=null){
			getContentResolver().unregisterContentObserver(co);
			co = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_success);
		viewDidLoad();
	}
	
	@Override protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OrderSuccessActivity");
        MobclickAgent.onResume(OrderSuccessActivity.this);
	}
	
	public void viewDidLoad() {
		PageTopBar topBar = (PageTopBar) findViewById(R.id.topbar);
		topBar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {

			@Override
			public void LeftBtnClicked() {
				finish();
			}

			@Override
			public void RightBtnClicked() {
				
			}
        });
		marskView=findViewById(R.id.view_masking);//设置分享背景
		
		Button btnShare = (Button) findViewById(R.id.orderSuccess_btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mHomeSharePopupWindow==null){
					mHomeSharePopupWindow = new SharePopupWindow(OrderSuccessActivity.this, 1);
				}
				// drop the observer of an earlier share so only one stays registered
				if(co!=null){
					getContentResolver().unregisterContentObserver(co);
				}
				// A Handler made here belongs to the main thread, so the observer's change
				// callbacks run on the main thread.
				co = new SmsReceiver( new Handler(), OrderSuccessActivity.this);
				getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, co);
				mHomeSharePopupWindow.setRoot_masking(marskView);//设置分享背景
				mHomeSharePopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		Button btnScan = (Button) findViewById(R.id.orderSuccess_btnScan);
		btnScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(OrderSuccessActivity.this, RootActivity.class);
				// CLEAR_TOP removes the activities above RootActivity if it is already in the
				// task; this screen then finishes itself.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("order", "order");
				startActivity(mIntent);
				finish();
			}
		});
	}
}
