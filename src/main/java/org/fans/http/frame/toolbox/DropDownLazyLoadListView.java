/*
 * Paged list view that also reports pull-down refresh gestures.
 */
package org.fans.http.frame.toolbox;

/**
 * 支持下拉刷新的分页列表控件
 */
public interface DropDownLazyLoadListView extends LazyLoadListView {

	void setOnDropDownListener(OnDropDownListener listener);

	/**
	 * 下拉刷新结束, 收起刷新提示
	 */
	void onDropDownComplete();

	void setDropDownEnable(boolean enable);

	/**
	 * Receives the pull-down gesture, passing the view that fired it.
	 */
	interface OnDropDownListener {
		void onDropDown(DropDownLazyLoadListView view);
	}
}
