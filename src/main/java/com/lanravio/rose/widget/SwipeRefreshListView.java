package com.lanravio.rose.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.lanravio.rose.R;

import org.fans.http.frame.toolbox.DropDownLazyLoadListView;

/**
 * LazyloadListView whose pull-down refresh is a SwipeRefreshLayout around the state holder, so the
 * list keeps its own header views and loads more at the bottom as before. Pull-down stays available
 * after addHeaderView, and also while the holder shows no data or the retry button.
 */
public class SwipeRefreshListView extends LazyloadListView {
	// Set in inflateLayout, which runs inside the super constructor: no initializer here.
	private SwipeRefreshLayout swipeRefreshLayout;

	public SwipeRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListViewHolder inflateLayout(Context context) {
		LayoutInflater.from(context).inflate(R.layout.widget_swipe_refresh_list_view, this);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		final View listView = findViewById(R.id.list_view);
		// The direct child is the holder, which never scrolls; ask the list instead.
		swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {

			@Override
			public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
				return listView.getVisibility() == View.VISIBLE && listView.canScrollVertically(-1);
			}
		});
		// Nothing to refresh until a drop-down listener is set.
		swipeRefreshLayout.setEnabled(false);
		return (ListViewHolder) findViewById(R.id.list_view_holder);
	}

	@Override
	public void setOnDropDownListener(DropDownLazyLoadListView.OnDropDownListener listener) {
		setOnHeaderRefreshListener(listener);
		swipeRefreshLayout.setEnabled(true);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getOnHeaderRefreshListener().onDropDown(SwipeRefreshListView.this);
			}
		});
	}

	@Override
	public void onDropDownComplete() {
		swipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void setDropDownEnable(boolean refreshable) {
		swipeRefreshLayout.setEnabled(refreshable);
	}
}
