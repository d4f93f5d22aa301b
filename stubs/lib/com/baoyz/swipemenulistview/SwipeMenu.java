/*
 * Stand-in for the swipe menu list library (com.baoyz.swipemenulistview), which no registry serves in
 * the form this app calls: a customised copy with SwipeMenuCreator.create(int position, SwipeMenu),
 * SwipeMenuListView.setDisableSwipePositions(int...) and
 * OnMenuItemClickListener.onMenuItemClick(int position, SwipeMenu, int index). Written for this
 * project from its callers, not from the library's code.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons shown when a row is swiped to the left, in order from left to right.
 */
public class SwipeMenu {
	private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public SwipeMenu(Context context) {
	}

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
