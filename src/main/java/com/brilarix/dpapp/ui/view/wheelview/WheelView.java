/*
 * Shows a column of adapter strings centred on currentItem, each row twice TEXT_SIZE high. Touch
 * moves add up in dragOffset, which shifts the drawn text; each time it passes a full row,
 * currentItem steps by that many rows and dragOffset keeps only the remainder. setCurrentItem
 * clamps to the adapter's range and calls the listeners only when the index really changes.
 */
package com.brilarix.dpapp.ui.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brilarix.dpapp.tool.UiTool;
import com.brilarix.dpapp.ui.adapter.wheel.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of adapter items, five rows high. The current item is drawn in the middle at TEXT_SIZE,
 * its neighbours at ITEM_TEXT_SIZE (both px). Dragging moves the current item one row at a time
 * and tells the changing listeners.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	/**
	 * Public and assignable; rowHeight and measuring read it on each call.
	 */
	public int TEXT_SIZE;
	public int ITEM_TEXT_SIZE;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private WheelAdapter adapter;
	private int currentItem;
	/**
	 * Pixels dragged since the last row step; onTouchEvent keeps it under one row height in either
	 * direction.
	 */
	private float dragOffset;
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TEXT_SIZE = UiTool.dpToPx(context, 19);
		ITEM_TEXT_SIZE = UiTool.dpToPx(context, 16);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Clamps the kept index into the new adapter's range; with an empty adapter the upper
		// bound is -1 and max turns it into 0.
		currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Moves to the item at once; the animated flag is accepted but the wheel does not animate.
	 */
	public void setCurrentItem(int index, boolean animated) {
		// Without items there is no valid index, so nothing changes and nothing is redrawn.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	private int rowHeight() {
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(rowHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int center = getHeight() / 2;
		paint.setColor(0xFFE0E0E0);
		// Two lines frame the centre row, one row height apart.
		canvas.drawLine(0, center - rowHeight() / 2, getWidth(), center - rowHeight() / 2, paint);
		canvas.drawLine(0, center + rowHeight() / 2, getWidth(), center + rowHeight() / 2, paint);
		if (adapter == null) {
			return;
		}
		// i runs from -2 to 2: the centre row plus two rows above and two below.
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			paint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
			paint.setTextSize(i == 0 ? TEXT_SIZE : ITEM_TEXT_SIZE);
			// Subtracting half of ascent plus descent centres the glyphs on the row; ascent -30
			// and descent 8 move the baseline down by 11.
			float y = center + i * rowHeight() + dragOffset - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(adapter.getItem(index), getWidth() / 2, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			dragOffset += event.getY() - lastY;
			// The int cast truncates toward zero, so a row counts only after a full rowHeight of
			// drag; with rowHeight 76 an offset of 160 gives 2 rows and leaves 8.
			int rows = (int) (dragOffset / rowHeight());
			if (rows != 0) {
				dragOffset -= rows * rowHeight();
				// Dragging down, a positive offset, moves to earlier items and dragging up to
				// later ones; at either end the clamp leaves the item in place.
				setCurrentItem(currentItem - rows, true);
			}
			break;
		default:
			// Up, cancel and any other action drop the partial drag so the text settles back on
			// its row.
			dragOffset = 0;
			break;
		}
		lastY = event.getY();
		invalidate();
		// Consuming every event, DOWN included, keeps the MOVE events of the gesture coming to
		// this view.
		return true;
	}
}
