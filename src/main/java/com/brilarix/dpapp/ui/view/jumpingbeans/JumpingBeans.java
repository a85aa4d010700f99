package com.brilarix.dpapp.ui.view.jumpingbeans;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * Appends three dots to a TextView's text that jump one after the other, over and over.
 */
public class JumpingBeans {
	private static final int LOOP_MS = 1300;

	private JumpingBeans() {
	}

	public static Builder with(TextView textView) {
		return new Builder(textView);
	}

	public static class Builder {
		private final TextView textView;
		private boolean dots;

		private Builder(TextView textView) {
			this.textView = textView;
		}

		public Builder appendJumpingDots() {
			dots = true;
			return this;
		}

		public JumpingBeans build() {
			final SpannableStringBuilder text = new SpannableStringBuilder(textView.getText());
			final DotSpan[] spans = new DotSpan[dots ? 3 : 0];
			for (int i = 0; i < spans.length; i++) {
				spans[i] = new DotSpan(i);
				text.append('.');
				text.setSpan(spans[i], text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			textView.setText(text);
			final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
			animator.setDuration(LOOP_MS);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.setInterpolator(new LinearInterpolator());
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					for (DotSpan span : spans) {
						span.fraction = animation.getAnimatedFraction();
					}
					if (textView.isShown()) {
						textView.invalidate();
					}
				}
			});
			// The dots stop jumping while the text is off the window, so the endless animator does
			// not hold the text view and its screen.
			textView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
					animator.start();
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					animator.cancel();
				}
			});
			animator.start();
			return new JumpingBeans();
		}
	}

	/**
	 * Lifts its dot by up to half the text size during its own third of the first half of the loop.
	 */
	private static class DotSpan extends MetricAffectingSpan {
		private final int index;
		private float fraction;

		DotSpan(int index) {
			this.index = index;
		}

		@Override
		public void updateDrawState(TextPaint tp) {
			float phase = (fraction * 2 - index / 3f) * 3;
			if (phase > 0 && phase < 1) {
				tp.baselineShift -= (int) (Math.sin(phase * Math.PI) * tp.getTextSize() / 2);
			}
		}

		@Override
		public void updateMeasureState(TextPaint tp) {
		}
	}
}
