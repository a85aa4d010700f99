/*
 * Hosts three CouponItemFragment pages in a ViewPager, with a header row of three clickable
 * layouts that act as tab buttons. Swipes report through onPageSelected and header clicks move the
 * pager directly. Both routes call setPager, which clears the previously stored index before
 * selecting the new one, so one header layout stays selected.
 */
package com.brilarix.dpapp.ui.activity.user.coupon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.ui.activity.common.BaseFragmentActivity;
import com.brilarix.dpapp.ui.adapter.UserCouponAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户优惠券
 */
public class CouponActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private ViewPager viewPager;//显示界面
	/**
	 * Header buttons indexed like the pager pages: 0 unused, 1 used, 2 expired coupons.
	 */
	private LinearLayout[] layout = new LinearLayout[3];//切换
	/**
	 * Index of the selected header; it starts at 0 and must stay within 0 to 2 because it indexes
	 * layout.
	 */
	private int pager;//显示界面
	private List<Fragment> fragmentList;//集合
	private UserCouponAdapter userCouponAdapter;//适配器
	/**
	 * Read from the launching intent's "type" extra, defaulting to 0; it is set only after the
	 * pages and header are built.
	 */
	public int type=0;//标识符
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_coupon);
		//初始化
		initView();
		//初始化数据
		initDate();
		
		type=getIntent().getIntExtra("type", 0);
		
	}
	
	/**
	 *  初始化
	 */
	public void initView() {
		viewPager=(ViewPager) findViewById(R.id.coupon_viewPager);
		layout[0]=(LinearLayout) findViewById(R.id.coupon_unused);//未使用优惠券
		layout[1]=(LinearLayout) findViewById(R.id.coupon_use);//使用优惠券
		layout[2]=(LinearLayout) findViewById(R.id.coupon_expired);//过期优惠券
		
		findViewById(R.id.coupon_exit).setOnClickListener(this);
		layout[0].setOnClickListener(this);
		layout[1].setOnClickListener(this);
		layout[2].setOnClickListener(this);
	}
	
	/**
	 * 
	 * <p>初始化数据<p>
	 */
	private void initDate() {
		fragmentList=new ArrayList<Fragment>();
		fragmentList.add(CouponItemFragment.newInstance(0));//未使用优惠券
		fragmentList.add(CouponItemFragment.newInstance(1));//使用优惠券
		fragmentList.add(CouponItemFragment.newInstance(2));//过期优惠券
		//适配器
		userCouponAdapter=new UserCouponAdapter(getSupportFragmentManager(),fragmentList);
		viewPager.setAdapter(userCouponAdapter);
		// A limit of 3 keeps all three pages alive, since no page is more than two positions from
		// another.
		viewPager.setOffscreenPageLimit(3);//预加载页数
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				setPager(arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		// Marks the header for the initial page as selected; pager is still 0 here, so clearing
		// and setting touch the same layout.
		setPager(pager);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coupon_exit://退出
			finish();
			break;
		case R.id.coupon_unused://未使用优惠券
			// Selecting a different page also fires onPageSelected, which calls setPager again
			// with the same index; the repeat leaves the same state.
			viewPager.setCurrentItem(0);
			setPager(0);
			break;
		case R.id.coupon_use://使用优惠券
			viewPager.setCurrentItem(1);
			setPager(1);
			break;
		case R.id.coupon_expired://过期优惠券
			viewPager.setCurrentItem(2);
			setPager(2);
			break;
		}
	}
	
	 /**
     * 切换方法
     * @param position 
     */
	public void setPager(int position) {
		// For example, moving from 0 to 2 unselects layout[0], selects layout[2] and stores 2 in
		// pager.
		layout[pager].setSelected(false);
		layout[position].setSelected(true);
		pager=position;
	}
	
}
