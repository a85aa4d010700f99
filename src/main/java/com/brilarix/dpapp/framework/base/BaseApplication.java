/*
 * Sets the Umeng analytics scenario type to normal once, when the application process is created.
 */
package com.brilarix.dpapp.framework.base;

import android.app.Application;

import com.umeng.analytics.MobclickAgent;

public class BaseApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
	}
}
