/*
 * Routes the launch each time it resumes: with type 0 or no type extra it opens InitGuideActivity
 * on first load and RootActivity otherwise, and with any other type it finishes itself.
 */
package com.brilarix.ecappactivites.common;

import android.app.Activity;
import android.content.Intent;

import com.brilarix.ecapphelper.AppConfig;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends Activity {

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashActivity");
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		int type=getIntent().getIntExtra("type", 0);
		if(type==0){
		Intent intent;
		if(AppConfig.sharedInstance().isFirstLoad()){ 
			intent = new Intent(SplashActivity.this,InitGuideActivity.class);
		}
		else{ 
			// Both login branches open RootActivity, whose showPage keeps logged-out users to tabs
			// 0 and 3.
			if(AppConfig.sharedInstance().isUserLogin()){ 
				intent = new Intent(SplashActivity.this,RootActivity.class);
				
			}
			else{
				intent = new Intent(SplashActivity.this,RootActivity.class);
				
			}
		}
		 
		startActivity(intent);
		}
		else
		{
     	  finish(); 
			
		}
		super.onResume();
		MobclickAgent.onPageStart("SplashActivity");	
		MobclickAgent.onResume(this);
		
	
	}

}
