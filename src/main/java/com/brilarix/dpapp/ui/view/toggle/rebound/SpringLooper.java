package com.brilarix.dpapp.ui.view.toggle.rebound;

/**
 * Clock that drives a spring system: once started it calls the system's loop with the time since
 * start() until stopped.
 */
public abstract class SpringLooper {

	protected BaseSpringSystem mSpringSystem;

	public void setSpringSystem(BaseSpringSystem springSystem) {
		mSpringSystem = springSystem;
	}

	public abstract void start();

	public abstract void stop();
}
