/*
 * Shows the user's comment records as two swipeable fragment pages, receipt and send, under a
 * two-tab header. initView binds the pager, the tabs and the underline indicator, and sets click
 * handling. initDate then builds the two fragments, hands them to the pager through
 * UserCouponAdapter and links the indicator. Tab clicks and page changes both go through setPager,
 * which moves the selected state from the previously recorded tab to the new one.
 */
package com.brilarix.dpapp.ui.activity.user.comment;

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
 * 
 * 用户评价记录
 *
 */
public class CommentActivity extends BaseFragmentActivity implements View.OnClickListener {

	private LinearLayout[] layout = new LinearLayout[2];// 表头标签
	private ViewPager viewPager;
	/**
	 * Index in layout of the currently selected tab. It starts at 0, so the receipt tab is
	 * selected first.
	 */
	private int pager;// 用于记录滑动page
	private UnderlinePageIndicator pageIndicator;
	private List<Fragment> fragmentList;// 碎片集合
	private UserCouponAdapter userCouponAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.user_comment);
		initView();
		initDate();
	}

	public void initView() {
		viewPager = (ViewPager) findViewById(R.id.comment_viewPager);
		layout[0] = (LinearLayout) findViewById(R.id.comment_receipt);
		layout[1] = (LinearLayout) findViewById(R.id.comment_send);
		pageIndicator = (UnderlinePageIndicator) findViewById(R.id.comment_indicator);
		findViewById(R.id.comment_exit).setOnClickListener(this);
		layout[0].setOnClickListener(this);
		layout[1].setOnClickListener(this);
	}

	private void initDate() {
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(CommentReceiptFragment.newInstance());
		fragmentList.add(CommentSendFragment.newInstance());
		userCouponAdapter = new UserCouponAdapter(getSupportFragmentManager(),
				fragmentList);
		viewPager.setAdapter(userCouponAdapter);
		// With only two pages, a limit of 2 keeps both fragments alive while switching between
		// them.
		viewPager.setOffscreenPageLimit(2);
		
		pageIndicator.setViewPager(viewPager);
		pageIndicator.setFades(false);
		
		// Page changes reported through the indicator call setPager, so swiping also updates which
		// tab looks selected.
		pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setPager(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
		
		// Applies the starting selection; pager is 0, so layout[0] is deselected and then selected
		// again.
		setPager(pager);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_exit:// 返回
			finish();
			break;
		case R.id.comment_receipt:
			// A tab click moves the indicator and calls setPager directly. If a page-change
			// callback follows for the same position, it only re-applies the same selection.
			pageIndicator.setCurrentItem(0);
			setPager(0);
			
			break;
		case R.id.comment_send:
			pageIndicator.setCurrentItem(1);
			setPager(1);
			break;
		}
	}

	public void setPager(int position) {
		// position must be 0 or 1, because layout holds two tabs. Deselecting the old tab before
		// selecting the new one leaves exactly one tab selected, even when both indices are equal.
		layout[pager].setSelected(false);
		layout[position].setSelected(true);
		pager = position;
	}

}
