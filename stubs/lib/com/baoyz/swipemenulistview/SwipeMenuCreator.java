/*
 * Stand-in for the swipe menu list library (com.baoyz.swipemenulistview), which no registry serves in
 * the form this app calls: a customised copy with SwipeMenuCreator.create(int position, SwipeMenu),
 * SwipeMenuListView.setDisableSwipePositions(int...) and
 * OnMenuItemClickListener.onMenuItemClick(int position, SwipeMenu, int index). Written for this
 * project from its callers, not from the library's code.
 */
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of the row at an adapter position.
 */
public interface SwipeMenuCreator {
	void create(int position, SwipeMenu menu);
}
