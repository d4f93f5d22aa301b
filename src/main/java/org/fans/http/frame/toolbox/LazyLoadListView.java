/*
 * Defines the calls between a paged list view and the object that fills it: the view asks for the
 * next page through its listener, and the filler reports the start of a request, a finished page,
 * the last page and failures back to the view.
 */
package org.fans.http.frame.toolbox;

import org.fans.http.frame.adapter.ListAdapter;

/**
 * 能按页加载的列表控件, 由LazyLoadListViewFiller驱动: 控件在需要下一页时回调OnFooterRefreshListener,
 * 填充器在请求前后回调这里的各个方法
 */
public interface LazyLoadListView {

	void setOnFooterRefreshListener(OnFooterRefreshListener listener);

	/**
	 * 一页加载完成, 后面还有数据
	 */
	void onFooterRefreshComplete();

	/**
	 * 最后一页加载完成
	 */
	void onAllFooterRefreshComplete();

	/**
	 * @param failedPage 加载失败的页码
	 */
	void onLoadingFailed(int failedPage);

	/**
	 * 开始请求一页数据
	 */
	void onLoadingStart();

	/**
	 * 从头加载前恢复"还有更多"的状态
	 */
	void reset();

	/**
	 * 填充器把每页的数据追加到这个适配器的列表里
	 */
	ListAdapter<?> getListAdapter();

	interface OnFooterRefreshListener {
		void onRefresh(LazyLoadListView view);
	}
}
