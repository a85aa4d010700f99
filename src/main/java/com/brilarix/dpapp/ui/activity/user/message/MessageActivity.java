/*
 * Shows the user's messages on two swipeable pages: logistics messages on page 0 and system
 * messages on page 1. Each page has a tab layout above the ViewPager and an underline indicator
 * beneath them. Tapping a tab and swiping to a page both end in setPager, which moves the selected
 * state from the tab stored in pager to the new one. initView must run before initDate, because
 * initDate uses the pager and indicator that initView looks up.
 */
package com.brilarix.dpapp.ui.activity.user.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.ui.activity.common.BaseFragmentActivity;
import com.brilarix.dpapp.ui.adapter.UserCouponAdapter;
import com.brilarix.dpapp.ui.view.indicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * FileName：MessageActivity.java
 * Description：个人中心-我的消息：物流消息（物流消息展示和系统消息展示）
 */
public class MessageActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Indexed by page position. The order here must match the fragment order added in initDate,
	 * because setPager uses the page position as the array index.
	 */
	private LinearLayout[] layout = new LinearLayout[2];// 两个标题按钮（物流标题和系统标题）
	private ViewPager viewPager;
	/**
	 * Index of the currently highlighted tab. It starts at 0, so setPager always has a valid
	 * previous tab to deselect.
	 */
	private int pager;// 记录viewPager中的位置，用于切换标题
	private UnderlinePageIndicator pageIndicator;// 滑动条
	private List<Fragment> fragmentList;// viewPager中子布局

	private UserCouponAdapter userCouponAdapter;// PagerAdapter

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_message);
		initView();
		initDate();
	}

	/**
	 * initView(布局初始化)
	 */
	public void initView() {
		viewPager = (ViewPager) findViewById(R.id.message_viewPager);
		layout[0] = (LinearLayout) findViewById(R.id.message_logistics);
		layout[1] = (LinearLayout) findViewById(R.id.message_system);
		pageIndicator = (UnderlinePageIndicator) findViewById(R.id.message_indicator);
		findViewById(R.id.message_exit).setOnClickListener(this);
		layout[0].setOnClickListener(this);
		layout[1].setOnClickListener(this);
	}

	/**
	 * initDate(初始化数据) void
	 */
	private void initDate() {
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(MessageLogisticsFragment.newInstance());
		fragmentList.add(MessageSystemFragment.newInstance());
		userCouponAdapter = new UserCouponAdapter(getSupportFragmentManager(),
				fragmentList);
		viewPager.setAdapter(userCouponAdapter);
		// There are only two pages, so a limit of 2 keeps both fragments retained while either one
		// is on screen.
		viewPager.setOffscreenPageLimit(2);
		pageIndicator.setViewPager(viewPager);
		pageIndicator.setFades(false);
		// Swipes reach setPager through onPageSelected, so the tab highlight follows the visible
		// page.
		pageIndicator
				.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						setPager(position);
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
		// Here pager is still 0, so tab 0 is deselected and then reselected, which leaves the
		// logistics tab highlighted at start.
		setPager(pager);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_exit:
			finish();
			break;
		case R.id.message_logistics:
			// setPager is also called directly. If onPageSelected fires for the same position as
			// well, the repeated call leaves the same tab selected.
			pageIndicator.setCurrentItem(0);
			setPager(0);
			break;
		case R.id.message_system:
			pageIndicator.setCurrentItem(1);
			setPager(1);
			break;
		default:
			break;
		}
	}

	/**
	 * setPager(标题切换) void
	 */
	public void setPager(int position) {
		// The old tab is deselected before the new one is selected, so when position equals pager
		// the tab still ends up selected. A position outside 0..1 throws
		// ArrayIndexOutOfBoundsException.
		layout[pager].setSelected(false);
		layout[position].setSelected(true);
		pager = position;
	}
}
