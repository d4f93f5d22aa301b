/*
 * Wraps a DropDownListView and a ListViewHolder state view (loading, content, no data, retry) into
 * one widget that implements the paged-loading contract of DropDownLazyLoadListView. A loader
 * drives it: onLoadingStart shows the spinner for an empty adapter; retry taps and bottom-footer
 * taps ask the footer listener for more data; onFooterRefreshComplete, onAllFooterRefreshComplete
 * and onLoadingFailed settle the footer and choose content, no-data or retry from the adapter's
 * item count. setAdapter must come before those callbacks, because they call getCount without a
 * null check.
 */
package com.lanravio.rose.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.rose.R;

import org.fans.http.frame.adapter.ListAdapter;
import org.fans.http.frame.toolbox.DropDownLazyLoadListView;
import org.fans.http.frame.toolbox.LazyLoadListView;

public class LazyloadListView extends FrameLayout implements DropDownLazyLoadListView {

	private ListAdapter<?> mAdapter;
	private DropDownListView mListView;
	private LazyLoadListView.OnFooterRefreshListener mFooterRefreshListener;
	private OnClickListener retryListner;
	private DropDownLazyLoadListView.OnDropDownListener onHeaderRefreshListener;
	/**
	 * When false, the loading callbacks never switch the whole area to the loading, no-data or
	 * retry views. addHeaderView turns it off by default.
	 */
	private boolean mEmptyViewEnable = true;

	/**
	 * Retry tap: shows the loading view only if empty views are enabled, then asks for data
	 * through the footer listener.
	 */
	private OnRippleCompleteListener onRetryClick = new OnRippleCompleteListener() {

		@Override
		public void onComplete(View view) {
			if (mEmptyViewEnable) {
				showLoading();
			}
			onRefresh();
		}
	};
	private int footerState;
	private LoadingFaildListener loadingFaildListener;
	private ListViewHolder mHolder;

	public LazyloadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Inflates the layout into this frame and returns the holder. A subclass can override it with
	 * a different layout, as long as that layout still holds list_view_holder and list_view.
	 */
	protected ListViewHolder inflateLayout(Context context) {
		return (ListViewHolder) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_list_view, this).findViewById(R.id.list_view_holder);
	}

	public void setRetryListener(OnRippleCompleteListener listener) {
		mHolder.setRetryListener(listener);
	}

	/**
	 * The holder and the list must be found before any listener is attached to them. The footer
	 * stays visible with a no-more text once paging ends.
	 */
	protected void init(Context context, AttributeSet attrs) {

		mHolder = inflateLayout(context);
		mListView = (DropDownListView) findViewById(R.id.list_view);
		mListView.setShowFooterWhenNoMore(true);
		mListView.setFooterNoMoreText(getResources().getString(R.string.drop_down_list_footer_no_more_text));

		mHolder.setRetryListener(onRetryClick);
		// Bottom footer tap: if the last page failed, the footer goes back to its loading state
		// before the next page is requested.
		mListView.setOnBottomListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mListView.isOnBottomFailed()) {
					mListView.onBottomBegin();
				}
				onRefresh();
			}
		});

	}

	public void setAdapter(ListAdapter<?> adapter) {
		this.mAdapter = adapter;
		this.mListView.setAdapter(mAdapter);

	}

	public void disableEmptyView() {
		this.mEmptyViewEnable = false;
	}

	public void enableEmptyView() {
		mEmptyViewEnable = true;
	}

	@Override
	public void setOnFooterRefreshListener(LazyLoadListView.OnFooterRefreshListener listener) {
		mFooterRefreshListener = listener;
	}

	/**
	 * The one path used to request more data; does nothing until setOnFooterRefreshListener has
	 * been called.
	 */
	private void onRefresh() {
		if (mFooterRefreshListener != null) {
			mFooterRefreshListener.onRefresh(this);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

	/**
	 * A page arrived: the bottom footer goes idle first, then the holder state is chosen from the
	 * item count.
	 */
	@Override
	public void onFooterRefreshComplete() {
		mListView.onBottomComplete();
		// if mAdapter is empty, show no data view
		if (mAdapter.getCount() == 0 && mEmptyViewEnable) {
			showNoData();
		} else {
			showContent();
		}
	}

	public void showContent() {
		mHolder.showContent();
	}

	public void showNoData() {
		mHolder.showNoData();
	}

	public void setNoDataText(String noDataText) {
		mHolder.setNoDataText(noDataText);
	}

	public void showLoading() {
		mHolder.showLoading();
	}

	public void showRetry() {
		mHolder.showRetry();
	}

	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mListView.setOnScrollListener(l);
	}

	/**
	 * Same as onFooterRefreshComplete, but first clears hasMore; reset sets it back for a fresh
	 * load.
	 */
	@Override
	public void onAllFooterRefreshComplete() {
		mListView.setHasMore(false);
		mListView.onBottomComplete();
		if (mAdapter.getCount() == 0 && mEmptyViewEnable) {
			showNoData();
		} else {
			showContent();
		}
	}

	@Override
	public ListAdapter<?> getListAdapter() {
		return mAdapter;
	}

	@Override
	public void reset() {
		mListView.setHasMore(true);
	}

	/**
	 * With no items, the whole area shows retry. With items already shown, the list stays, and the
	 * footer switches to its failed state only while more pages are expected, so a tap on it
	 * retries through the bottom listener. The external listener is told in both cases.
	 */
	@Override
	public void onLoadingFailed(int failedPage) {

		if (mAdapter.getCount() == 0 && mEmptyViewEnable) {
			showRetry();
		} else {
			showContent();
			if (mListView.isHasMore())
				mListView.onBottomLoadingFailed();
		}

		if (loadingFaildListener != null) {
			loadingFaildListener.onLoadingFailed(failedPage);
		}

	}

	public void setSelection(int position) {
		mListView.setSelection(position);
	}

	public void hideFooterView() {
		mListView.setHasMore(false);
		mListView.onBottomComplete();

	}

	public void setShowFooterWhenNoMore(boolean isShowFooterWhenNoMore) {
		mListView.setShowFooterWhenNoMore(isShowFooterWhenNoMore);
	}

	public void setLoadingFaildListener(LoadingFaildListener loadingFaildListener) {
		this.loadingFaildListener = loadingFaildListener;
	}

	public static interface LoadingFaildListener {
		public void onLoadingFailed(int failedPage);
	}



	/**
	 * Shows the loading view only for a first load (null or empty adapter), so loading later pages
	 * keeps the list visible.
	 */
	@Override
	public void onLoadingStart() {
		if (mEmptyViewEnable) {
			if (mAdapter == null || mAdapter.isEmpty()) {
				showLoading();
			}
		}
	}

	/**
	 * The wrapper resets the bottom footer first, then forwards to the stored listener with this
	 * widget as the source. The stored field is read when the drop-down happens, so
	 * setOnHeaderRefreshListener can replace it later.
	 */
	@Override
	public void setOnDropDownListener(DropDownLazyLoadListView.OnDropDownListener onHeaderRefreshListener) {
		setOnHeaderRefreshListener(onHeaderRefreshListener);
		mListView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {

			@Override
			public void onDropDown() {
				mListView.onBottomBegin();
				LazyloadListView.this.onHeaderRefreshListener.onDropDown(LazyloadListView.this);
			}
		});
	}

	protected void setOnHeaderRefreshListener(DropDownLazyLoadListView.OnDropDownListener onHeaderRefreshListener) {
		this.onHeaderRefreshListener = onHeaderRefreshListener;
	}

	protected DropDownLazyLoadListView.OnDropDownListener getOnHeaderRefreshListener() {
		return onHeaderRefreshListener;
	}

	@Override
	public void onDropDownComplete() {
		mListView.onDropDownComplete();
	}

	@Override
	public void setDropDownEnable(boolean refreshable) {
		mListView.setDropDownStyle(refreshable);

	}

	public void setLoadingMoreEnable(boolean loadingMoreEnable) {
		mListView.setOnBottomStyle(loadingMoreEnable);
	}

	public void setDivider(Drawable divider) {
		mListView.setDivider(divider);
	}

	public void setDividerHeight(int height) {
		mListView.setDividerHeight(height);
	}

	/**
	 * Disables the empty views by default.
	 */
	public void addHeaderView(View headerView) {
		addHeaderView(headerView, true);
	}

	public void removeFooterView() {
		mListView.removeFooterView();
	}

	/**
	 * Adding a header also turns off the drop-down refresh style.
	 */
	public void addHeaderView(View headerView, boolean disableEmptyView) {
		if (disableEmptyView)
			disableEmptyView();
		mListView.setDropDownStyle(false);
		mListView.addHeaderView(headerView);
	}

	public DropDownListView getListView() {
		return mListView;
	}

	public void enableFooterPadding() {
		mListView.enableSpace();
	}

	public void enableRetryInNoData(boolean retryInNoData) {
		mHolder.enableRetryInNoData(retryInNoData);
	}
}
