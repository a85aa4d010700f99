/*
 * A settings screen that shows the app version and marks it with a dot when AppHelper.canUpdate()
 * is true. Tapping the version row opens a confirm dialog whose confirm button opens
 * R.string.app_url in a viewer. When no update is available, the tap shows a toast instead. The
 * help text opens BulletinListActivity with type 3. As on the other pages, resume and pause
 * timestamps are posted on each pause.
 */
package com.brilarix.ecappactivites.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.PageTopBar.TopBarClickListener;
import com.brilarix.ecapphelper.SwipeBackActivity;
import com.brilarix.ecapphelper.WebDataRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class SettingsActivity extends SwipeBackActivity implements OnClickListener {

	/**
	 * Only made visible, never hidden again, and only when the view is built.
	 */
	private ImageView ivDot;
	private double actDate;
	private double endDate;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SettingsActivity"); 
        MobclickAgent.onResume(this);
        actDate = AppHelper.getDoubleFromDateTime(new Date());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingsActivity"); 
        MobclickAgent.onPause(this);
        endDate = AppHelper.getDoubleFromDateTime(new Date());
		// Posts the fixed code 128 with the timestamps of the visible span.
		WebDataRequest.doPost(128, actDate, endDate);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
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
		
		TextView tvVersion = (TextView) findViewById(R.id.settings_tvVersion);
		String versionText = "\u9417\u581f\u6e70  "+ AppHelper.getVersionName();
		tvVersion.setText(versionText);
		ivDot = (ImageView)findViewById(R.id.settings_marker);
		
		// Checked once when the view is built; the click handler checks again so that the dialog
		// follows the current answer.
		if(AppHelper.canUpdate()){
			ivDot.setVisibility(View.VISIBLE);
		}
		
		RelativeLayout rlVersion = (RelativeLayout) findViewById(R.id.settings_version);
		rlVersion.setOnClickListener(this);
		
		TextView tvHelper = (TextView) findViewById(R.id.settings_tvHelper);
		tvHelper.setOnClickListener(this);
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_version:
			if(AppHelper.canUpdate()){
				showDialog();
			}else{
				AppHelper.ShowToast("\u5bb8\u53c9\u69f8\u93c8\ufffd\u93c2\u626e\u5897\u93c8\ufffd");
			}
			break;
		case R.id.settings_tvHelper:
				Intent newpage = new Intent(this,BulletinListActivity.class);
				// Passed as an int extra, so the receiving screen must read "type" as an int.
				newpage.putExtra("type", 3);
				startActivity(newpage);
			break;
		default:
			break;
		}
	}
     /**
      * show() runs before window.setContentView, so the custom layout replaces the content the
      * dialog installs when it is first shown, instead of being overwritten by it. The buttons are
      * then looked up in that window.
      */
     public void showDialog()
     {
             AlertDialog.Builder builder = new AlertDialog.Builder(this);
             final Dialog myDialog = builder.create();
             myDialog.show();

             Window window = myDialog.getWindow();
             window.setContentView(R.layout.public_my_dialog);
             TextView myDialog_content = (TextView)window.findViewById(R.id.myDialog_content);
             myDialog_content.setText("\u7ead\ue1bc\u757e\u7455\u4f77\u7b05\u675e\u82a5\u67ca\u9417\u581f\u6e70\u935a\u694b\u7d35");
             Button myDialog_confirm = (Button)window.findViewById(R.id.myDialog_confirm);
             myDialog_confirm.setText("\u7ead\ue1bc\u757e");
             myDialog_confirm.setOnClickListener(new OnClickListener() {
                     
					@Override
                     public void onClick(View arg0) {
                             // The dialog is dismissed before the view intent starts, so it is not
                             // left open behind the launched page.
                             myDialog.dismiss();
                             Uri uri = Uri.parse(getString(R.string.app_url));  
                             Intent it = new Intent(Intent.ACTION_VIEW, uri);  
                             startActivity(it);   
                     }
             });        
             Button myDialog_cancel = (Button)window.findViewById(R.id.myDialog_cancel);
             myDialog_cancel.setText("\u9359\u6828\u79f7");
             myDialog_cancel.setOnClickListener(new OnClickListener() {                     
                     @Override
                     public void onClick(View arg0) {
                             myDialog.cancel();
                     }
             });
     }
}
