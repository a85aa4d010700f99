/*
 * Shows a full-screen launcher screen and, 2 seconds after it resumes, decides where to go from
 * the "welcome_first" flag in the "welcome" preferences. On the first run it sets the flag to 1
 * and adds the welcome pages over the launcher. On later runs it opens the main screen and
 * finishes itself.
 */
package com.brilarix.dpapp;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.brilarix.dpapp.app.HomeMainActivity;
import com.brilarix.dpapp.app.WelcomeFragment;

public class LauncherActivity extends Activity {
	/**
	 * 	设置欢迎界面显示标记
	 */
	private  SharedPreferences welcomePrefs;
	private int welcomeFirstFlag;
	/**
	 * The delayed launch is posted by onResume and cancelled by onPause, so it only fires while
	 * the screen stays in front for the whole delay.
	 */
	private final Handler launchHandler = new Handler();
	private Runnable launchRunnable;
	/**
	 * Set as soon as the launch runs, so a later onResume (for example while the welcome pages are
	 * showing) does not post it again; a flag value other than 0 or 1 sets this without leaving
	 * the screen.
	 */
	private boolean launchDone;
	/**
	 * 	显示欢迎界面fragment
	 */
	private void showWelcomeFragment() {
		WelcomeFragment welcomeFragment = new WelcomeFragment();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.launcher_welcome, welcomeFragment);
		fragmentTransaction.commit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//全屏显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature has to be requested before setContentView, or Android rejects it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,                      
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_launcher);
		welcomePrefs = getSharedPreferences("welcome", MODE_PRIVATE);
		//获取标记的值(0/1)
		welcomeFirstFlag = welcomePrefs.getInt("welcome_first", 0);
		// Only built here; onResume posts it, which depends on onCreate having run first.
		launchRunnable = new Runnable() {
			
			@Override
			public void run() {
				launchDone = true;
				// 判断一下程序是否是第一次运行
				if (welcomeFirstFlag == 0) {
					Editor editor = welcomePrefs.edit();
					//若该应用程序是第一次运行，则标记置为1，下次再运行该程序即可直接进入主界面
					editor.putInt("welcome_first", 1);
					editor.commit();
					showWelcomeFragment();
				}else if (welcomeFirstFlag == 1) {
					Intent intent = new Intent(LauncherActivity.this, HomeMainActivity.class);
					startActivity(intent);
					finish();
				}	
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!launchDone) {
			launchHandler.postDelayed(launchRunnable, 2000);
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen before the delay ends cancels the launch; launchDone is still false,
		// so the next onResume starts a full 2 seconds again.
		launchHandler.removeCallbacks(launchRunnable);
		super.onPause();
	}
}
