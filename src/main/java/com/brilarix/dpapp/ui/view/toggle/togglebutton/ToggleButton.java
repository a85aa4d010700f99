/*
 * Draws a two-state switch whose whole look follows one spring value, 0 for off and 1 for on.
 * setToggle records the state and then either sends the spring toward the new end or sets it there
 * directly. Each spring update invalidates the view, and onDraw reads the spring's current value
 * to blend the border and fill colours and to place the spot. Colours and border width are read
 * from XML attributes once in the constructor; only animate can change later.
 */
package com.brilarix.dpapp.ui.view.toggle.togglebutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.ui.view.toggle.rebound.BaseSpringSystem;
import com.brilarix.dpapp.ui.view.toggle.rebound.HandlerSpringLooper;
import com.brilarix.dpapp.ui.view.toggle.rebound.Spring;
import com.brilarix.dpapp.ui.view.toggle.rebound.SpringListener;

/**
 * On/off switch: a rounded track with a round spot that moves right when on. A click flips it and
 * tells the OnToggleChanged listener, unless the caller replaces the click listener and sets the
 * state itself with setToggleOn/Off, which do not call the listener. With animate the spot springs
 * to its place, otherwise it jumps.
 */
public class ToggleButton extends View {
	/**
	 * Paint and rect are reused on every draw so onDraw allocates nothing; rect is reset at the
	 * start of each draw because inset shrinks it.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	/**
	 * Its current value is the drawn position, 0 off and 1 on; onDraw clamps it for the colours
	 * but not for the spot.
	 */
	private final Spring spring;
	private final int borderWidth;
	private final int offBorderColor;
	private final int offColor;
	private final int onColor;
	private final int spotColor;
	private boolean animate;
	/**
	 * Changes at once in setToggle, even while the spring is still moving toward the matching
	 * value.
	 */
	private boolean toggleOn;
	private OnToggleChanged onToggleChanged;

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ToggleButton);
		// The default of 2dp is converted to pixels for the screen, e.g. 4 px at density 2.0.
		borderWidth = a.getDimensionPixelSize(R.styleable.ToggleButton_borderWidth,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
		offBorderColor = a.getColor(R.styleable.ToggleButton_offBorderColor, 0xFFDADBDA);
		offColor = a.getColor(R.styleable.ToggleButton_offColor, 0xFFFFFFFF);
		onColor = a.getColor(R.styleable.ToggleButton_onColor, 0xFF4EBB7F);
		spotColor = a.getColor(R.styleable.ToggleButton_spotColor, 0xFFFFFFFF);
		animate = a.getBoolean(R.styleable.ToggleButton_animate, true);
		a.recycle();
		// Each button owns its own spring system and looper.
		spring = new BaseSpringSystem(new HandlerSpringLooper()).createSpring();
		spring.addListener(new SpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				// Redrawing on every spring step is what makes an animated move visible.
				invalidate();
			}

			@Override
			public void onSpringAtRest(Spring spring) {
			}

			@Override
			public void onSpringActivate(Spring spring) {
			}

			@Override
			public void onSpringEndStateChange(Spring spring) {
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is flipped first so the listener receives the new value.
				setToggle(!toggleOn);
				if (onToggleChanged != null) {
					onToggleChanged.onToggle(toggleOn);
				}
			}
		});
	}

	private void setToggle(boolean on) {
		toggleOn = on;
		// With animate the spring travels to its end value; otherwise the current value jumps
		// there.
		if (animate) {
			spring.setEndValue(on ? 1 : 0);
		} else {
			spring.setCurrentValue(on ? 1 : 0);
		}
	}

	public void setToggleOn() {
		setToggle(true);
	}

	public void setToggleOff() {
		setToggle(false);
	}

	public boolean getToggleOn() {
		return toggleOn;
	}

	public void setAnimate(boolean animate) {
		this.animate = animate;
	}

	public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
		this.onToggleChanged = onToggleChanged;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default size is 50x30 dp, e.g. 100x60 px at density 2; resolveSize lets an exact or
		// smaller at-most spec from the parent win.
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	/**
	 * Linear interpolation per channel, truncated to int: fraction 0 gives from, 1 gives to, and
	 * 0.5 between red channels 0xDA (218) and 0x4E (78) gives 218 - 70 = 148.
	 */
	private static int blend(int from, int to, float fraction) {
		return Color.argb((int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction),
				(int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
				(int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
				(int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Clamping keeps the colour blend from going past either end colour.
		float value = (float) Math.max(0, Math.min(1, spring.getCurrentValue()));
		// Half the height is both the corner radius of the fully rounded track and the y of the
		// spot's centre.
		float radius = getHeight() / 2f;
		rect.set(0, 0, getWidth(), getHeight());
		paint.setColor(blend(offBorderColor, onColor, value));
		canvas.drawRoundRect(rect, radius, radius, paint);
		// Insetting by borderWidth leaves the first colour visible only as a ring of that width;
		// the inner radius shrinks by the same amount so the curves stay concentric.
		rect.inset(borderWidth, borderWidth);
		paint.setColor(blend(offColor, onColor, value));
		canvas.drawRoundRect(rect, radius - borderWidth, radius - borderWidth, paint);
		paint.setColor(spotColor);
		// The spot's centre runs from radius at the left end to width - radius at the right; at
		// 100x60 px, x = 30 + 40 * value.
		float spotX = radius + (getWidth() - 2 * radius) * (float) spring.getCurrentValue();
		canvas.drawCircle(spotX, radius, radius - borderWidth, paint);
	}

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}
}
