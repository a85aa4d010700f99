package com.brilarix.dpapp.ui.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a row reveals when swiped left, in order from left to right.
 */
public class SwipeMenu {
	private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
