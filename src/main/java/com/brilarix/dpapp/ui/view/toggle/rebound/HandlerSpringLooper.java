/*
 * Drives the spring system from a Handler: start() stamps the start time and posts a frame every
 * 16 ms, each passing loop() the milliseconds since start, until stop() clears the flag and drops
 * the pending frame.
 */
package com.brilarix.dpapp.ui.view.toggle.rebound;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Looper that runs the spring system on the UI thread about every 16 ms.
 */
public class HandlerSpringLooper extends SpringLooper {
	private static final int FRAME_MS = 16;

	private final Handler handler = new Handler();
	private long startTime;
	private boolean started;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (started && mSpringSystem != null) {
				mSpringSystem.loop(SystemClock.uptimeMillis() - startTime);
				// Checked again after loop(), so a stop() during that frame ends the chain of
				// frames.
				if (started) {
					handler.postDelayed(this, FRAME_MS);
				}
			}
		}
	};

	@Override
	public void start() {
		if (started) {
			return;
		}
		started = true;
		startTime = SystemClock.uptimeMillis();
		handler.postDelayed(frame, FRAME_MS);
	}

	@Override
	public void stop() {
		started = false;
		handler.removeCallbacks(frame);
	}
}
