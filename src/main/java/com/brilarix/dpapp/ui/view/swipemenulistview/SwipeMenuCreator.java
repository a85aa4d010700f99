/*
 * Single callback that receives a SwipeMenu to build or configure.
 */
package com.brilarix.dpapp.ui.view.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
