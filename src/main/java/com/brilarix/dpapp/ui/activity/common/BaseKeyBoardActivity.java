/*
 * On each touch-down, hides the soft keyboard when an EditText has focus and the touch falls
 * outside it. The event is then always passed on to normal dispatch.
 */
package com.brilarix.dpapp.ui.activity.common;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.brilarix.dpapp.tool.UiTool;

/**
 * 有输入框的页面：点击输入框以外的地方时隐藏软键盘
 */
public class BaseKeyBoardActivity extends BaseActivity {

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (view instanceof EditText && !isInView(view, ev)) {
				UiTool.hideKeyboard(this);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isInView(View view, MotionEvent ev) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		// Compares the event's x and y with the view's position in the window plus its size;
		// points on the edges count as inside.
		return ev.getX() >= location[0] && ev.getX() <= location[0] + view.getWidth()
				&& ev.getY() >= location[1] && ev.getY() <= location[1] + view.getHeight();
	}
}
