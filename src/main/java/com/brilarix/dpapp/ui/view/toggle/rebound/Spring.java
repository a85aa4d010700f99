/*
 * Models a damped spring pulling a value toward its end value. setEndValue changes the target,
 * tells listeners, wakes a resting spring and hands it to its system, which then calls advance
 * with elapsed seconds until it returns true; setCurrentValue jumps and rests without waking it.
 */
package com.brilarix.dpapp.ui.view.toggle.rebound;

import java.util.ArrayList;
import java.util.List;

/**
 * Damped spring pulling a value towards its end value; its system advances it over time.
 */
public class Spring {
	private static final double TENSION = 230;
	private static final double FRICTION = 22;
	private static final double REST_THRESHOLD = 0.005;
	private static final double MAX_STEP = 0.064;
	private static final double SOLVER_STEP = 0.001;

	private final BaseSpringSystem mSpringSystem;
	private final List<SpringListener> mListeners = new ArrayList<SpringListener>();
	private double mValue;
	private double mVelocity;
	private double mEndValue;
	private boolean mAtRest = true;

	Spring(BaseSpringSystem springSystem) {
		mSpringSystem = springSystem;
	}

	public Spring addListener(SpringListener listener) {
		mListeners.add(listener);
		return this;
	}

	public double getCurrentValue() {
		return mValue;
	}

	/**
	 * Jumps to the value and stays there at rest.
	 */
	public Spring setCurrentValue(double value) {
		mValue = value;
		mEndValue = value;
		mVelocity = 0;
		mAtRest = true;
		for (SpringListener listener : mListeners) {
			listener.onSpringUpdate(this);
		}
		return this;
	}

	public Spring setEndValue(double endValue) {
		// The same target while resting changes nothing, so listeners aren't told and the system
		// isn't woken.
		if (endValue == mEndValue && mAtRest) {
			return this;
		}
		mEndValue = endValue;
		for (SpringListener listener : mListeners) {
			listener.onSpringEndStateChange(this);
		}
		if (mAtRest) {
			mAtRest = false;
			for (SpringListener listener : mListeners) {
				listener.onSpringActivate(this);
			}
		}
		mSpringSystem.activateSpring(this);
		return this;
	}

	/**
	 * Moves the spring on by seconds and returns whether it has come to rest.
	 */
	boolean advance(double seconds) {
		if (mAtRest) {
			return true;
		}
		// Capped at 64 ms per call; 0.016 s runs about 16 solver steps of 1 ms.
		for (double t = 0; t < Math.min(seconds, MAX_STEP); t += SOLVER_STEP) {
			// Velocity is updated first, from spring force -230 times offset minus damping 22
			// times velocity, then position uses the new velocity.
			mVelocity += (-TENSION * (mValue - mEndValue) - FRICTION * mVelocity) * SOLVER_STEP;
			mValue += mVelocity * SOLVER_STEP;
		}
		// Speed and offset must both be under 0.005 before it snaps onto the end value.
		if (Math.abs(mVelocity) < REST_THRESHOLD && Math.abs(mValue - mEndValue) < REST_THRESHOLD) {
			mValue = mEndValue;
			mVelocity = 0;
			mAtRest = true;
		}
		for (SpringListener listener : mListeners) {
			listener.onSpringUpdate(this);
		}
		// Listeners get the final update before the at-rest call.
		if (mAtRest) {
			for (SpringListener listener : mListeners) {
				listener.onSpringAtRest(this);
			}
		}
		return mAtRest;
	}
}
