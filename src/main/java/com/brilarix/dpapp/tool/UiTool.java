/*
 * Static UI helpers for dp-to-pixel conversion, reading screen metrics, returning to the home
 * screen, hiding the keyboard and a call prompt. getScreenConfig writes into static Config fields
 * that other code reads.
 */
package com.brilarix.dpapp.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.control.Config;
import com.brilarix.dpapp.ui.activity.DesktopActivity;
import com.brilarix.dpapp.ui.view.CustomDialog;

/**
 * 界面工具类
 */
public class UiTool {

	public static int dpToPx(Context context, int dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel; for example, 3 dp at density
		// 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 读取屏幕宽高和密度存入Config
	 */
	public static void getScreenConfig(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Config.SrceenWidth = dm.widthPixels;
		Config.SrceenHeight = dm.heightPixels;
		Config.SrceenDensity = dm.density;
	}

	/**
	 * 回到首页。不调用finish()（GuideActivity的finish会调用本方法），用清栈的方式关闭之前的页面
	 */
	public static void goHome(Activity activity, int tabIndex) {
		Intent intent = new Intent(activity, DesktopActivity.class);
		intent.putExtra("tabIndex", tabIndex);
		// CLEAR_TASK takes effect only together with NEW_TASK; together they leave DesktopActivity
		// as the only activity in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// When no view has focus, the decor view's window token still identifies the window.
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS does not hide a keyboard that was shown with SHOW_FORCED.
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 拨打电话确认框：左边取消，右边打开拨号界面
	 */
	public static void showCallDialog(final Context context, String title, final String phone) {
		final CustomDialog dialog = new CustomDialog(context, R.style.custom_dialog2);
		dialog.bindCallLayout(title, phone);
		dialog.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// ACTION_DIAL only fills in the number in the dialer; the user still has to place
				// the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				context.startActivity(intent);
			}
		});
		dialog.show();
	}
}
