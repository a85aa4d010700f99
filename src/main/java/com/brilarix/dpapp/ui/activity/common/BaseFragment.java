/*
 * Calls onShow just once, when the fragment is both visible to the user and its activity is
 * created, whichever of those callbacks comes last; it also records Umeng page start and end on
 * resume and pause.
 */
package com.brilarix.dpapp.ui.activity.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.brilarix.dpapp.tool.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 基础fragment，用于与V4包的fragment对应
 */
public class BaseFragment extends Fragment {
	/**
	 * Set in onActivityCreated, so a visibility hint that arrives earlier only records itself and
	 * leaves onShow to this callback.
	 */
	private boolean isCreateBoolean = false;
	private boolean isHintBoolean = false;
	/**
	 * Cleared once onShow has fired, so later visibility changes never call it again.
	 */
	private boolean isShow = true;
	protected FragmentActivity mActivity;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isCreateBoolean = true;
		LogUtil.logMsg("BaseFragment", "onActivityCreated");
		if (isHintBoolean && isShow ) {
			isShow = false;
			LogUtil.logMsg("BaseFragment", "onActivityCreated : onShow");
			onShow();
		}
		
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		LogUtil.logMsg("BaseFragment", "setUserVisibleHint");
		if (isVisibleToUser) {
			isHintBoolean = true;
			if (isCreateBoolean && isShow ) {
				LogUtil.logMsg("BaseFragment", "setUserVisibleHint : onShow");
				isShow = false;
				onShow();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a FragmentActivity; any other Activity makes this cast throw.
		this.mActivity = (FragmentActivity) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName()); // 手动统计页面

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName()); // 手动统计页面
	}

	/**
	 * 当页面展示出来时，调用此方法
	 */
	public void onShow() {
		LogUtil.logMsg("BaseFragment", "onShow : onShow");
	}
}
