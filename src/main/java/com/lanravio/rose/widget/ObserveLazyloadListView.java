/*
 * A ListView with a footer button and progress bar that loads the next page of data, either when
 * the list scrolls to its last row or when the footer is clicked. A scroll reaching the bottom
 * goes to onBottom, which sets the loading flag, shows the loading footer and clicks the footer
 * button. By default that click reaches the OnFooterRefreshListener through onRefresh. The loader
 * reports back through onFooterRefreshComplete, onAllFooterRefreshComplete or onLoadingFailed,
 * which restore the footer text and clear or set the flags. The hasMore, isOnBottomLoading and
 * isOnBottomFailed flags together decide whether a later scroll may start another load.
 */
package com.lanravio.rose.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lanravio.rose.R;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import org.fans.http.frame.adapter.ListAdapter;
import org.fans.http.frame.toolbox.LazyLoadListView;

public class ObserveLazyloadListView extends ObservableListView implements LazyLoadListView, AbsListView.OnScrollListener {
	private Context mContext;
	/**
	 * When false, the footer is detached and every footer-updating method below does nothing.
	 */
	private boolean isOnBottomStyle = true;
	private boolean isAutoLoadOnBottom = true;

	private boolean isShowFooterProgressBar = true;
	private boolean isShowFooterWhenNoMore = true; // 取消加载更多按钮，设置隐藏之前是否显示更多按钮，默认显示

	/**
	 * Cleared by onAllFooterRefreshComplete and set again by reset; while false, scrolling no
	 * longer starts a load.
	 */
	private boolean hasMore = true;

	private ViewGroup footerLayout;
	private Button footerButton;
	private ProgressBar footerProgressBar;

	private String footerDefaultText;
	private String footerLoadingText;
	private String footerNoMoreText;
	private String footerFailedText;
	private OnFooterRefreshListener mFooterRefreshListener;
	/**
	 * Set by onBottom and cleared by onBottomComplete or onBottomLoadingFailed, so a second load
	 * cannot start while one is out.
	 */
	private boolean isOnBottomLoading;
	/**
	 * After a failure this stays true until a load completes, which blocks auto-loading and leaves
	 * retries to a footer click.
	 */
	private boolean isOnBottomFailed;
	private LoadingFaildListener loadingFaildListener;
	private ListAdapter<?> mAdapter;

	public ObserveLazyloadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ObserveLazyloadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ObserveLazyloadListView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Runs from every constructor; field initializers have already set isOnBottomStyle to true, so
	 * the footer is built during construction.
	 */
	private void init(Context context) {
		mContext = context;
		// ObservableListView has no onScroll of its own; the list reports scrolling to itself.
		setOnScrollListener(this);

		initOnBottomStyle();
	}

	/**
	 * The first call inflates the footer and reads its four texts; later calls only attach or
	 * detach that same footer view.
	 */
	private void initOnBottomStyle() {
		if (footerLayout != null) {
			if (isOnBottomStyle) {
				addFooterView(footerLayout);
			} else {
				removeFooterView(footerLayout);
			}
		} else if (isOnBottomStyle) {
			footerDefaultText = mContext.getString(R.string.drop_down_list_footer_default_text);
			footerLoadingText = mContext.getString(R.string.drop_down_list_footer_loading_text);
			footerNoMoreText = mContext.getString(R.string.drop_down_list_footer_no_more_text);
			footerFailedText = mContext.getString(R.string.load_faild);
			// Inflated with attachToRoot false so it takes the list's layout params but is added
			// only through addFooterView.
			footerLayout = (ViewGroup) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.observe_list_footer, this, false);

			footerButton = (Button) footerLayout.findViewById(R.id.observe_list_footer_button);

			footerButton.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
			footerButton.setEnabled(true);

			footerProgressBar = (ProgressBar) footerLayout.findViewById(R.id.observe_list_footer_progress_bar);

			footerLayout.setOnClickListener(clickListener);
			// onBottom clicks the button: it loads the next page until setOnBottomListener gives another listener.
			footerButton.setOnClickListener(clickListener);
			addFooterView(footerLayout);
		}
	}

	public void removeFooterView() {
		removeFooterView(footerLayout);
	}

	public boolean isOnBottomStyle() {
		return isOnBottomStyle;
	}

	/**
	 * Acts only on a real change, so calling it twice with true does not add the footer a second
	 * time.
	 */
	public void setOnBottomStyle(boolean isOnBottomStyle) {
		if (this.isOnBottomStyle != isOnBottomStyle) {
			this.isOnBottomStyle = isOnBottomStyle;
			initOnBottomStyle();
		}
	}

	public void setLoadingMoreEnable(boolean loadingMoreEnable) {
		setOnBottomStyle(loadingMoreEnable);
	}

	public boolean isAutoLoadOnBottom() {
		return isAutoLoadOnBottom;
	}

	public void setAutoLoadOnBottom(boolean isAutoLoadOnBottom) {
		this.isAutoLoadOnBottom = isAutoLoadOnBottom;
	}

	public boolean isShowFooterProgressBar() {
		return isShowFooterProgressBar;
	}

	public void setShowFooterProgressBar(boolean isShowFooterProgressBar) {
		this.isShowFooterProgressBar = isShowFooterProgressBar;
	}


	public boolean isShowFooterWhenNoMore() {
		return isShowFooterWhenNoMore;
	}


	public void setShowFooterWhenNoMore(boolean isShowFooterWhenNoMore) {
		this.isShowFooterWhenNoMore = isShowFooterWhenNoMore;
	}

	public Button getFooterButton() {
		return footerButton;
	}

	/**
	 * Replaces the click handler set during init, so onBottom's performClick then goes to this
	 * listener instead of the footer refresh listener.
	 */
	public void setOnBottomListener(View.OnClickListener onBottomListener) {
		footerButton.setOnClickListener(onBottomListener);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if (isOnBottomStyle && isAutoLoadOnBottom && hasMore) {
			// totalItemCount includes the footer: with 20 rows plus footer, total is 21, and first
			// 16 with 5 visible gives 21, so a load starts; firstVisibleItem > 0 keeps a list that
			// fits on one screen from loading.
			if (firstVisibleItem > 0 && totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
				onBottom();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * onBottom refuses while the failed flag is set, so a click after a failure puts the footer
	 * back into its loading look before asking for the page again.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isOnBottomFailed()) {
				onBottomBegin();
			}
			onRefresh();
		}
	};

	/**
	 * Changes only the footer's look, not the flags; disabling the button stops repeat clicks
	 * while a page loads.
	 */
	void onBottomBegin() {
		if (isOnBottomStyle) {
			if (isShowFooterProgressBar) {
				footerProgressBar.setVisibility(View.VISIBLE);
			}

			footerButton.setText(footerLoadingText);
			footerButton.setEnabled(false);
		}
	}

	public void onBottom() {
		if (isOnBottomStyle && !isOnBottomLoading && !isOnBottomFailed) {
			// Set before performClick so scroll callbacks arriving during the click cannot start a
			// second load.
			isOnBottomLoading = true;
			onBottomBegin();
			footerButton.performClick();
		}
	}

	/**
	 * With no more pages, the button shows the no-more text, stays disabled and the footer is
	 * removed if isShowFooterWhenNoMore is false; otherwise it returns to the default text and is
	 * enabled, and both flags clear so the next scroll can load.
	 */
	public void onBottomComplete() {
		if (isOnBottomStyle) {
			if (isShowFooterProgressBar) {
				footerProgressBar.setVisibility(View.GONE);
			}

			if (!hasMore) {
				footerButton.setText(footerNoMoreText);
				footerButton.setEnabled(false);
				if (!isShowFooterWhenNoMore) {
					removeFooterView(footerLayout);
				}
			} else {
				footerButton.setText(footerDefaultText);
				footerButton.setEnabled(true);
			}

			isOnBottomLoading = false;
			isOnBottomFailed = false;
		}
	}

	public boolean isOnBottomFailed() {
		return isOnBottomFailed;
	}

	public void onBottomLoadingFailed() {
		if (isOnBottomStyle) {
			if (isShowFooterProgressBar) {
				footerProgressBar.setVisibility(View.GONE);
			}

			footerButton.setText(footerFailedText);
			// Left enabled so the user can tap it to retry.
			footerButton.setEnabled(true);

			isOnBottomLoading = false;
			isOnBottomFailed = true;
		}
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public ViewGroup getFooterLayout() {
		return footerLayout;
	}

	public String getFooterDefaultText() {
		return footerDefaultText;
	}

	public void setFooterDefaultText(String footerDefaultText) {
		this.footerDefaultText = footerDefaultText;
		// An enabled button means the footer is neither loading nor in the no-more state, so only
		// then is the new text shown.
		if (footerButton != null && footerButton.isEnabled()) {
			footerButton.setText(footerDefaultText);
		}
	}

	public String getFooterLoadingText() {
		return footerLoadingText;
	}

	public void setFooterLoadingText(String footerLoadingText) {
		this.footerLoadingText = footerLoadingText;
	}

	public String getFooterNoMoreText() {
		return footerNoMoreText;
	}

	public void setFooterNoMoreText(String footerNoMoreText) {
		this.footerNoMoreText = footerNoMoreText;
	}

	private void onRefresh() {
		if (mFooterRefreshListener != null) {
			mFooterRefreshListener.onRefresh(this);
		}
	}

	@Override
	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mFooterRefreshListener = footerRefreshListener;
	}

	@Override
	public void onFooterRefreshComplete() {
		onBottomComplete();
	}

	@Override
	public void onAllFooterRefreshComplete() {
		// hasMore is cleared first so onBottomComplete picks the no-more branch.
		setHasMore(false);
		onBottomComplete();
	}

	@Override
	public void onLoadingFailed(int failedPage) {
		// The footer shows the failure only while more pages are expected; the optional listener
		// gets the failed page number in either case.
		if (isHasMore()) {
			onBottomLoadingFailed();
		}

		if (loadingFaildListener != null) {
			loadingFaildListener.onLoadingFailed(failedPage);
		}
	}

	@Override
	public ListAdapter<?> getListAdapter() {
		return mAdapter;
	}

	public void setAdapter(ListAdapter<?> adapter) {
		mAdapter = adapter;
		// The typed adapter is kept because, with a footer present, ListView wraps the adapter it
		// is given.
		super.setAdapter(mAdapter);
	}

	@Override
	public void reset() {
		// Only hasMore is restored; the footer text, and a footer already removed, stay as they
		// are.
		setHasMore(true);
	}

	@Override
	public void onLoadingStart() {
		// Shows the loading look only; the loading and failed flags are left unchanged.
		onBottomBegin();
	}

	public void setLoadingFaildListener(LoadingFaildListener loadingFaildListener) {
		this.loadingFaildListener = loadingFaildListener;
	}

	public interface LoadingFaildListener {
		void onLoadingFailed(int failedPage);
	}
}
