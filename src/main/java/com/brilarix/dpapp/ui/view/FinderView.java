package com.brilarix.dpapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.brilarix.dpapp.R;

/**
 * Scan overlay: dims the preview outside a centred square, draws the frame and a moving scan line,
 * and shows a hint text below the frame.
 */
public class FinderView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable kuang;
	private final Drawable line;
	private String mark;
	private int lineTop;

	public FinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		kuang = getResources().getDrawable(R.drawable.ic_zx_code_kuang);
		line = getResources().getDrawable(R.drawable.ic_zx_code_line);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
	}

	public void setMark(String mark) {
		this.mark = mark;
		invalidate();
	}

	private Rect getFrame() {
		int size = getWidth() * 2 / 3;
		int left = (getWidth() - size) / 2;
		int top = (getHeight() - size) / 3;
		return new Rect(left, top, left + size, top + size);
	}

	/**
	 * The preview is shown turned 90 degrees, so the view's x axis runs along the frame's height
	 * (previewH) and its y axis along the frame's width (previewW): left/right are frame rows and
	 * top/bottom frame columns.
	 */
	public Rect getScanImageRect(int previewH, int previewW) {
		Rect frame = getFrame();
		return new Rect(frame.left * previewH / getWidth(), frame.top * previewW / getHeight(),
				frame.right * previewH / getWidth(), frame.bottom * previewW / getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect frame = getFrame();
		int width = getWidth();
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, getHeight(), paint);
		kuang.setBounds(frame);
		kuang.draw(canvas);
		int lineHeight = Math.max(line.getIntrinsicHeight(), 2);
		lineTop += 5;
		if (lineTop < frame.top || lineTop > frame.bottom - lineHeight) {
			lineTop = frame.top;
		}
		line.setBounds(frame.left, lineTop, frame.right, lineTop + lineHeight);
		line.draw(canvas);
		if (mark != null) {
			paint.setColor(0xffffffff);
			canvas.drawText(mark, width / 2, frame.bottom + paint.getTextSize() * 2, paint);
		}
		postInvalidateDelayed(20, frame.left, frame.top, frame.right, frame.bottom);
	}
}
