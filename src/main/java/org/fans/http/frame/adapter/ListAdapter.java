/*
 * Base adapter backed by a List, leaving subclasses to create the row views.
 */
package org.fans.http.frame.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 以列表为数据的适配器, 分页加载控件向它追加和读取数据
 */
public abstract class ListAdapter<T> extends BaseAdapter {
	protected List<T> mList = new ArrayList<T>();

	public void setList(List<T> list) {
		// The caller's list object itself is kept rather than copied, and null becomes an empty
		// list so getCount never fails.
		mList = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	public List<T> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids shift when items are inserted or removed.
		return position;
	}
}
