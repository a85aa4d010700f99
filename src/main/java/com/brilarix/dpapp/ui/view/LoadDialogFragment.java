/*
 * Shows a loading indicator as a DialogFragment without a title. onCreate makes it cancelable and
 * sets its style, and onCreateView inflates the loading layout. The cancel and dismiss callbacks
 * only write a debug log before passing on to the base class. Callers close it through
 * cancelLoadDialog.
 */
package com.brilarix.dpapp.ui.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilarix.dpapp.R;

/**
 * 加载进度条
 * 
 */

public class LoadDialogFragment extends DialogFragment {
	
	public static LoadDialogFragment  newInstance(){
		return new LoadDialogFragment();
	} 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached to the container, since the fragment places the returned view in its dialog
		// itself.
		View v = inflater.inflate(R.layout.dialog_load, container, false);
		// 显示加载布局
		((View) v.findViewById(R.id.load_layout)).setVisibility(View.VISIBLE);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCancelable(true);// 加载过程中允许取消
		// Runs in onCreate so the style is in place before the fragment builds its dialog.
		this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.myDialogFragment);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		showInfo("onCancel() is called");
		super.onCancel(dialog);
	}

	/**
	 * onDismiss() is triggered when the dialog is dismissed
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		showInfo("onDismiss() is called");
		super.onDismiss(dialog);
	}
	
	private void showInfo(String log) {
		Log.d("PromptDialogFragment", log);
	}
	/** 关闭加载对话框*/
	public void cancelLoadDialog(){
		dismiss();
	}
}
