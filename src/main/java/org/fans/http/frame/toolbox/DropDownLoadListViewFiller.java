/*
 * Adds pull-down refresh to the paged list filler. A pull-down reloads the list from the first
 * page, and the refresh indicator is hidden when a fill finishes.
 */
package org.fans.http.frame.toolbox;

import android.content.Context;

import org.fans.http.frame.adapter.ListAdapter;
import org.fans.http.frame.packet.PageableRequest;

/**
 * 在LazyLoadListViewFiller之上加了下拉刷新: 下拉时从第一页重新加载, 请求结束后收起下拉提示
 */
public class DropDownLoadListViewFiller extends LazyLoadListViewFiller implements DropDownLazyLoadListView.OnDropDownListener {

	public DropDownLoadListViewFiller(Context context, PageableRequest request, DropDownLazyLoadListView listView) {
		super(context, request, listView);
		// The filler registers itself, so every pull-down on this view calls onDropDown.
		listView.setOnDropDownListener(this);
	}

	@Override
	public void onDropDown(DropDownLazyLoadListView view) {
		// reFillList comes from LazyLoadListViewFiller.
		reFillList();
	}

	/**
	 * The cast depends on mListView being the DropDownLazyLoadListView passed to the constructor.
	 */
	@Override
	protected void onFillFinished() {
		((DropDownLazyLoadListView) mListView).onDropDownComplete();
	}

	/**
	 * @return 列表里还没有数据
	 */
	public boolean isEmpty() {
		ListAdapter<?> adapter = mListView.getListAdapter();
		// A list with no adapter yet also counts as empty. BaseAdapter.isEmpty is true when
		// getCount() is 0.
		return adapter == null || adapter.isEmpty();
	}
}
