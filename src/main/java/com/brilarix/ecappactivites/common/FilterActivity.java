/*
 * Routes app start: when resumed with type 0 or no type extra, it opens the guide on first launch
 * and RootActivity otherwise; any other type just closes it.
 */
package com.brilarix.ecappactivites.common;

import android.app.Activity;
import android.content.Intent;

import com.brilarix.ecapphelper.AppConfig;
import com.umeng.analytics.MobclickAgent;

public class FilterActivity extends Activity {

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FilterActivity");// 统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		int type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			Intent intent = null;
			if (AppConfig.sharedInstance().isFirstLoad()) {
				intent = new Intent(this, InitGuideActivity.class);
			} else {
				// Both login branches open RootActivity, so login state does not change the
				// target.
				if (!AppConfig.sharedInstance().isUserLogin()) {
					intent = new Intent(this, RootActivity.class);
				} else {
					intent = new Intent(this, RootActivity.class);
				}
			}
			// The activity is not finished after starting the next screen, so coming back to it
			// runs onResume and routes again.
			startActivity(intent);
		} else {
			finish();
		}
		MobclickAgent.onPageStart("FilterActivity"); // 统计页面
		MobclickAgent.onResume(this);
		super.onResume();
	}

}
