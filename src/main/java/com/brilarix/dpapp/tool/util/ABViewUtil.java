/*
 * Shows a dialog that sits at the bottom of the screen and is as wide as the screen.
 */
package com.brilarix.dpapp.tool.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class ABViewUtil {

	/**
	 * 显示对话框：位于屏幕底部，宽度占满屏幕
	 */
	public static void setDialog(Activity activity, Dialog dialog) {
		dialog.show();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		// The width is the display width in pixels, so the dialog spans the screen whatever width
		// its layout asks for.
		lp.width = activity.getResources().getDisplayMetrics().widthPixels;
		window.setAttributes(lp);
	}
}
