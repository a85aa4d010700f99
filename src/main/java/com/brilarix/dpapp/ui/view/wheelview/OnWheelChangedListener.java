package com.brilarix.dpapp.ui.view.wheelview;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is
 * changed:
 * <ul>
 * <li>New Wheel position becomes current
 * <li>Current Wheel position is changed
 * </ul>
 */
public interface OnWheelChangedListener {
	
	/**
	 * Callback method to be invoked when current wheel position changed to a new
	 * one with scrolling
	 * @param wheel the wheel view whose position is changed
	 * @param oldValue the old wheel position
	 * @param newValue the new wheel position
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
