/*
 * Backs a ViewPager with a fixed list of fragments: page i shows fragmentList.get(i), and the page
 * count is the list size.
 */
package com.brilarix.dpapp.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的fragment适配器
 */
public class UserCouponAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragmentList;

	public UserCouponAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
