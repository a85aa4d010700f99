package com.brilarix.ecapphelper;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * A screen that closes when the user swipes right from its left edge over a third of its width.
 */
public class SwipeBackActivity extends Activity {
	private float downX = -1;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX() < AppHelper.getDensity(20) ? event.getX() : -1;
		} else if (event.getAction() == MotionEvent.ACTION_UP && downX >= 0
				&& event.getX() - downX > getWindow().getDecorView().getWidth() / 3) {
			downX = -1;
			finish();
			return true;
		}
		return super.dispatchTouchEvent(event);
	}
}
