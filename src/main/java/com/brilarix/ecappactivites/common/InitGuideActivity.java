/*
 * Pages four guide layouts in a ViewPager whose adapter inflates each page on demand and removes
 * it when the pager lets it go. Only the last page wires its end button, which stores the current
 * version name in AppConfig, saves it, opens RootActivity and finishes this screen.
 */
package com.brilarix.ecappactivites.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.brilarix.dpapp.R;
import com.brilarix.ecapphelper.AppConfig;
import com.brilarix.ecapphelper.AppHelper;

/**
 * 首次启动的引导页：最后一页的按钮记下当前版本（之后不再显示引导），进入首页
 */
public class InitGuideActivity extends Activity {
	/**
	 * Array order is page order; the last layout must contain guide_btnEnd.
	 */
	private final int[] pages = { R.layout.view_guide_1, R.layout.view_guide_2,
			R.layout.view_guide_3, R.layout.view_guide_4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewPager viewPager = (ViewPager) findViewById(R.id.guidePages);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page view is returned as its own key, so the view itself identifies the
				// item.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Inflating with attachToRoot false and then calling addView attaches the page
				// exactly once.
				View page = getLayoutInflater().inflate(pages[position], container, false);
				container.addView(page);
				// Only the last page gets the listener; the earlier layouts are not searched for
				// the button.
				if (position == pages.length - 1) {
					page.findViewById(R.id.guide_btnEnd).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppConfig.sharedInstance().version = AppHelper.getVersionName();
							// Saved before RootActivity starts, so the stored version is kept past
							// this process.
							AppConfig.sharedInstance().saveToPreference();
							startActivity(new Intent(InitGuideActivity.this, RootActivity.class));
							// Finishing takes the guide off the back stack, so Back does not
							// return to it.
							finish();
						}
					});
				}
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
