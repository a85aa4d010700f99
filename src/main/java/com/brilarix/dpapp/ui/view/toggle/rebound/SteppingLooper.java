/*
 * Drives a spring system by hand on a simulated clock: start resets the time to zero and each step
 * advances it.
 */
package com.brilarix.dpapp.ui.view.toggle.rebound;

public class SteppingLooper extends SpringLooper {

  private long mLastTime;
  private boolean mStarted;

  @Override
  public void start() {
    mStarted = true;
    mLastTime = 0;
  }

  /**
   * Passes cumulative time, so after start, step(16) twice calls loop(16) and then loop(32).
   * Returns false when stopped or when no system is attached.
   */
  public boolean step(long dt) {
    boolean isIdle = false;
    if (mSpringSystem != null && mStarted) {
      long currentTime = mLastTime + dt;
      mSpringSystem.loop(currentTime);
      mLastTime = currentTime;
      isIdle = mSpringSystem.getIsIdle();
    }
    return isIdle;
  }

  @Override
  public void stop() {
    mStarted = false;
  }
}
