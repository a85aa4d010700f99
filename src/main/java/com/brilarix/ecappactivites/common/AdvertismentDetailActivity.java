/*
 * Shows an advertisement page inside a WebView under a swipe-back screen. onCreate inflates the
 * layout and calls viewDidLoad, which makes the top bar's left button close the screen, sets the
 * title from the "Title" intent extra and loads the "Target" extra as a URL. onResume and onPause
 * bracket the visible period with matching Umeng page and session calls.
 */
package com.brilarix.ecappactivites.common;

import android.os.Bundle;
import android.webkit.WebView;

import com.brilarix.dpapp.R;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.SwipeBackActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 广告详情界面
 * 
 */
public class AdvertismentDetailActivity extends SwipeBackActivity {
	private WebView wvContent;
	
	/**
	 * 友盟页面统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The page name passed here must be the same string given to onPageEnd in onPause, so that
		// the two calls pair up as one page visit.
		MobclickAgent.onPageStart("AdvertismentDetailActivity");
		MobclickAgent.onResume(this); // 友盟

	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("AdvertismentDetailActivity");
	}
	
	@Override
	  public void finish() {
	    super.finish();
	  }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adv_detail);
		viewDidLoad();
	}

	public void viewDidLoad()
	{
		final PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {			
			@Override
			public void RightBtnClicked() {
			}			
			@Override
			public void LeftBtnClicked() {				
				AdvertismentDetailActivity.this.finish();
			}
		});
		//设置标题显示
		topbar.setTitle(getIntent().getStringExtra("Title"));
		wvContent = (WebView) findViewById(R.id.adv_content);
		// Wide viewport together with overview mode lays the page out at its own width and then
		// scales it to fit the screen; built-in zoom lets the user enlarge it again.
		wvContent.getSettings().setUseWideViewPort(true);
		wvContent.getSettings().setBuiltInZoomControls(true);
		wvContent.getSettings().setLoadWithOverviewMode(true);
		wvContent.loadUrl(getIntent().getStringExtra("Target"));
	}
}
