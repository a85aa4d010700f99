/*
 * Keeps one process-wide LoadUtil that remembers the last LoadDialogFragment it showed. Showing a
 * new loading dialog first cancels the previous one, and cancelDialog can close it from anywhere.
 */
package com.brilarix.dpapp.tool.util;

import android.support.v4.app.FragmentTransaction;

import com.brilarix.dpapp.ui.view.LoadDialogFragment;

public class LoadUtil {

	private static LoadUtil instance;

	private LoadDialogFragment loadDialogFragment;

	private LoadUtil() {
	}
	


	public synchronized static LoadUtil getInstance() {
		if (instance == null) {
			instance = new LoadUtil();
		}
		return instance;
	}
	
	/**
	 * 关闭加载滚轮
	 */
	public void cancelDialog() {
		// The reference is kept after cancelling, so a later call cancels the same fragment again.
		if (loadDialogFragment != null) {
			loadDialogFragment.cancelLoadDialog();
		}
	}
	

	/**
	 * 显示加载滚轮
	 */
	public void showDialog(FragmentTransaction fragmentTransaction) {
		if (loadDialogFragment != null) {
			loadDialogFragment.cancelLoadDialog();
		}
		loadDialogFragment = LoadDialogFragment.newInstance();
		loadDialogFragment.show(fragmentTransaction, "dialog");
	}
}
