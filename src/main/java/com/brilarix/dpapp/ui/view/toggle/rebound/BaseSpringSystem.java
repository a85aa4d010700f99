package com.brilarix.dpapp.ui.view.toggle.rebound;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the springs that are moving and advances them each time its looper calls loop(); the
 * looper runs only while some spring is moving.
 */
public class BaseSpringSystem {

	private final SpringLooper mLooper;
	private final List<Spring> mActiveSprings = new ArrayList<Spring>();
	private boolean mIdle = true;
	private long mLastTime;

	public BaseSpringSystem(SpringLooper looper) {
		mLooper = looper;
		mLooper.setSpringSystem(this);
	}

	public Spring createSpring() {
		return new Spring(this);
	}

	public boolean getIsIdle() {
		return mIdle;
	}

	void activateSpring(Spring spring) {
		if (!mActiveSprings.contains(spring)) {
			mActiveSprings.add(spring);
		}
		if (mIdle) {
			mIdle = false;
			mLastTime = 0;
			mLooper.start();
		}
	}

	/**
	 * Advances every active spring to the given time on the looper's clock, which start() sets to 0.
	 */
	public void loop(long time) {
		long dt = time - mLastTime;
		mLastTime = time;
		for (Spring spring : new ArrayList<Spring>(mActiveSprings)) {
			if (spring.advance(dt / 1000.0)) {
				mActiveSprings.remove(spring);
			}
		}
		if (mActiveSprings.isEmpty()) {
			mIdle = true;
			mLooper.stop();
		}
	}
}
