/*
 * Base list adapter on top of the library ListAdapter, whose mList this class edits directly; each
 * mutator calls notifyDataSetChanged right after so the attached list redraws. It also keeps a
 * context for inflating rows, an item click listener and a list view reference for subclasses.
 */
package com.lanravio.framework.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Collection;

/**
 * 应用里各列表适配器的基类
 */
public abstract class ListAdapter<T> extends org.fans.http.frame.adapter.ListAdapter<T> {
	protected Context mContext;
	protected AdapterView.OnItemClickListener listener;
	protected ListView mListView;

	public ListAdapter(Context context) {
		this.mContext = context;
	}

	protected View inflatView(int layoutRes) {
		// Inflated with no parent, so the root layout parameters declared in the row's XML are not
		// applied.
		return LayoutInflater.from(mContext).inflate(layoutRes, null);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.listener = listener;
	}

	public void setListView(ListView listView) {
		this.mListView = listView;
	}

	public void remove(int position) {
		mList.remove(position);
		notifyDataSetChanged();
	}

	public void addAll(Collection<T> items) {
		mList.addAll(items);
		notifyDataSetChanged();
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	/**
	 * 在convertView的tag里缓存子视图, 避免重复findViewById
	 */
	public static class ViewHolder {
		@SuppressWarnings("unchecked")
		public static <V extends View> V get(View convertView, int id) {
			// The converted view's tag is used only as this id-to-view map; any other object
			// stored in the tag would make this cast fail.
			SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
			if (holder == null) {
				holder = new SparseArray<View>();
				convertView.setTag(holder);
			}
			View child = holder.get(id);
			if (child == null) {
				child = convertView.findViewById(id);
				holder.put(id, child);
			}
			return (V) child;
		}
	}
}
