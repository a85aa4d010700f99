package com.brilarix.dpapp.ui.view.timewheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items, three rows high, the middle row being the selection. When it comes
 * to rest after the user scrolled it, it snaps to the nearest item and reports it. A blank row pads
 * each end so the first and last items can reach the middle; that is why the index reported to the
 * listener is one above the list index.
 */
public class WheelView extends ScrollView {
	private static final int OFFSET = 1;
	private static final int CHECK_MS = 50;

	private final LinearLayout container;
	private final Paint linePaint = new Paint();
	private final List<String> items = new ArrayList<String>();
	private int itemHeight;
	private int selected;
	private boolean pendingScroll;
	private int lastScrollY = -1;
	private OnWheelViewListener onWheelViewListener;

	private final Runnable scrollChecker = new Runnable() {
		@Override
		public void run() {
			int y = getScrollY();
			if (y != lastScrollY) {
				lastScrollY = y;
				postDelayed(this, CHECK_MS);
				return;
			}
			lastScrollY = -1;
			int index = itemHeight == 0 ? 0 : Math.round(y / (float) itemHeight);
			selected = Math.max(0, Math.min(index, items.size() - 1));
			scrollTo(0, selected * itemHeight);
			if (onWheelViewListener != null && !items.isEmpty()) {
				onWheelViewListener.onSelected(selected + OFFSET, items.get(selected));
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		addView(container);
		linePaint.setColor(0xFFE0E0E0);
		linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
	}

	public void setItems(List<?> list, OnObjectToString onObjectToString) {
		List<String> strings = new ArrayList<String>();
		for (Object object : list) {
			strings.add(onObjectToString.onObjectToString(object));
		}
		setItems(strings, 0);
	}

	/**
	 * Shows the items with the 0-based selectedIndex in the middle, without calling the listener.
	 */
	public void setItems(List<String> list, int selectedIndex) {
		items.clear();
		items.addAll(list);
		container.removeAllViews();
		for (int i = -OFFSET; i < items.size() + OFFSET; i++) {
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			tv.setPadding(padding, padding, padding, padding);
			tv.setText(i < 0 || i >= items.size() ? "" : items.get(i));
			container.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			if (itemHeight == 0) {
				tv.measure(0, 0);
				itemHeight = tv.getMeasuredHeight();
			}
		}
		selected = Math.max(0, Math.min(selectedIndex, items.size() - 1));
		pendingScroll = true;
		refreshColors(selected);
		requestLayout();
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}

	private void refreshColors(int middle) {
		for (int i = 0; i < container.getChildCount(); i++) {
			((TextView) container.getChildAt(i)).setTextColor(i == middle + OFFSET ? 0xFF333333 : 0xFFBBBBBB);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (OFFSET * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pendingScroll) {
			pendingScroll = false;
			scrollTo(0, selected * itemHeight);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (itemHeight > 0) {
			refreshColors(Math.round(t / (float) itemHeight));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			removeCallbacks(scrollChecker);
			lastScrollY = -1;
			postDelayed(scrollChecker, CHECK_MS);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		int y = getScrollY() + itemHeight * OFFSET;
		canvas.drawLine(0, y, getWidth(), y, linePaint);
		canvas.drawLine(0, y + itemHeight, getWidth(), y + itemHeight, linePaint);
	}

	public static class OnWheelViewListener {
		public void onSelected(int selectedIndex, String item) {
		}
	}

	public interface OnObjectToString {
		String onObjectToString(Object object);
	}
}
