/*
 * ListView with two independent add-ons: a pull-to-refresh header and a load-more footer. The
 * footer is a progress bar and a button built in init. onScroll clicks that button when the last
 * item comes into view. Callers report the result through onBottomComplete or
 * onBottomLoadingFailed, which clear the loading flag. The header is created lazily and kept in
 * the list only while drop-down style is on and a listener is set. onTouchEvent turns a downward
 * drag at the top into header padding, and letting go with the header fully shown calls the
 * listener. The header stays open until onDropDownComplete collapses it.
 */
package com.lanravio.rose.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanravio.rose.R;

/**
 * 带下拉刷新头部和"加载更多"底部的ListView.
 * 头部: 下拉到头部完全露出后松手, 进入刷新状态并回调OnDropDownListener, onDropDownComplete后收起;
 * 只有设置了监听且下拉样式打开时头部才加在列表里.
 * 底部: 滚到底部且还有更多时自动点一次底部按钮(即setOnBottomListener的监听), 加载中或失败后不再自动触发,
 * 直到onBottomComplete.
 */
public class DropDownListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Header states: idle is hidden, pull means dragging but not far enough, release means letting
	 * go will refresh, and refreshing lasts until onDropDownComplete.
	 */
	private static final int HEADER_IDLE = 0;
	private static final int HEADER_PULL = 1;
	private static final int HEADER_RELEASE = 2;
	private static final int HEADER_REFRESHING = 3;

	private boolean isOnBottomStyle;
	private boolean isShowFooterWhenNoMore;
	private boolean hasMore;
	/**
	 * isOnBottomLoading and isOnBottomFailed stop the automatic trigger in onScroll. Only
	 * onBottomComplete clears the failed flag, so after a failure the footer must be clicked by
	 * hand.
	 */
	private boolean isOnBottomLoading;
	private boolean isOnBottomFailed;
	private LinearLayout footerLayout;
	private Button footerButton;
	private ProgressBar footerProgressBar;
	private String footerDefaultText;
	private String footerLoadingText;
	private String footerNoMoreText;
	private String footerFailedText;
	/**
	 * The outside scroll listener. The ListView's own scroll listener slot always holds this view.
	 */
	private OnScrollListener onScrollListener;

	private boolean isDropDownStyle;
	private OnDropDownListener onDropDownListener;
	private LinearLayout headerLayout;
	private TextView headerText;
	private ProgressBar headerProgressBar;
	private boolean headerAdded;
	/**
	 * Measured header height. A top padding of -headerHeight hides the header completely.
	 */
	private int headerHeight;
	private int headerState;
	private boolean pulling;
	/**
	 * Y of the touch down, or -1 when no gesture is being tracked.
	 */
	private float downY;

	public DropDownListView(Context context) {
		super(context);
		init(context);
	}

	public DropDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DropDownListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		hasMore = true;
		isDropDownStyle = true;
		downY = -1;
		// Calls super because the override below only stores an outside listener.
		super.setOnScrollListener(this);

		footerDefaultText = context.getString(R.string.drop_down_list_footer_default_text);
		footerLoadingText = context.getString(R.string.drop_down_list_footer_loading_text);
		footerNoMoreText = context.getString(R.string.drop_down_list_footer_no_more_text);
		footerFailedText = context.getString(R.string.load_faild);
		footerLayout = new LinearLayout(context);
		footerLayout.setGravity(Gravity.CENTER);
		footerProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		footerProgressBar.setVisibility(View.GONE);
		footerLayout.addView(footerProgressBar);
		footerButton = new Button(context);
		footerButton.setBackgroundColor(Color.TRANSPARENT);
		footerButton.setText(footerDefaultText);
		footerLayout.addView(footerButton);
		// isOnBottomStyle starts false, so this call passes the change check and adds the footer.
		setOnBottomStyle(true);
	}

	// ---------------------------------------------------------------- 底部

	public void setOnBottomStyle(boolean isOnBottomStyle) {
		if (this.isOnBottomStyle != isOnBottomStyle) {
			this.isOnBottomStyle = isOnBottomStyle;
			if (isOnBottomStyle) {
				// The footer is added as a non-selectable item.
				addFooterView(footerLayout, null, false);
			} else {
				removeFooterView(footerLayout);
			}
		}
	}

	public void setShowFooterWhenNoMore(boolean isShowFooterWhenNoMore) {
		this.isShowFooterWhenNoMore = isShowFooterWhenNoMore;
	}

	public void setFooterNoMoreText(String footerNoMoreText) {
		this.footerNoMoreText = footerNoMoreText;
	}

	public void setOnBottomListener(OnClickListener onBottomListener) {
		footerButton.setOnClickListener(onBottomListener);
	}

	public void removeFooterView() {
		removeFooterView(footerLayout);
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public boolean isOnBottomFailed() {
		return isOnBottomFailed;
	}

	public void onBottomBegin() {
		// Only changes how the footer looks. isOnBottomLoading is set in onScroll, not here, so a
		// manual click of the button doesn't set it.
		if (isOnBottomStyle) {
			footerProgressBar.setVisibility(View.VISIBLE);
			footerButton.setText(footerLoadingText);
			footerButton.setEnabled(false);
		}
	}

	/**
	 * 一页加载完成; 没有更多时显示"没有更多", 不显示底部时把底部移除
	 */
	public void onBottomComplete() {
		if (isOnBottomStyle) {
			footerProgressBar.setVisibility(View.GONE);
			if (hasMore) {
				footerButton.setText(footerDefaultText);
				footerButton.setEnabled(true);
			} else {
				footerButton.setText(footerNoMoreText);
				footerButton.setEnabled(false);
				if (!isShowFooterWhenNoMore) {
					// The style flag stays true after this removal, so setOnBottomStyle adds the
					// footer back only after the style is turned off and on again.
					removeFooterView(footerLayout);
				}
			}
			isOnBottomLoading = false;
			isOnBottomFailed = false;
		}
	}

	/**
	 * 加载失败, 底部可点击重试
	 */
	public void onBottomLoadingFailed() {
		if (isOnBottomStyle) {
			footerProgressBar.setVisibility(View.GONE);
			footerButton.setText(footerFailedText);
			footerButton.setEnabled(true);
			isOnBottomLoading = false;
			isOnBottomFailed = true;
		}
	}

	/**
	 * 在列表底部留出一块空白, 免得被浮在列表上的按钮挡住最后一行
	 */
	public void enableSpace() {
		int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
		// Adds 72 dp to the current bottom padding on each call. Turning off clipToPadding lets
		// rows draw into that padding while scrolling.
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + space);
		setClipToPadding(false);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		onScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// 最后一项(底部)露出时加载下一页; firstVisibleItem > 0 使一屏放得下全部数据时不自动加载
		if (isOnBottomStyle && hasMore && firstVisibleItem > 0 && firstVisibleItem + visibleItemCount == totalItemCount
				&& !isOnBottomLoading && !isOnBottomFailed) {
			isOnBottomLoading = true;
			onBottomBegin();
			// The actual load runs in the listener set by setOnBottomListener.
			footerButton.performClick();
		}
	}

	// ---------------------------------------------------------------- 下拉刷新

	public void setOnDropDownListener(OnDropDownListener onDropDownListener) {
		this.onDropDownListener = onDropDownListener;
		updateHeader();
	}

	public void setDropDownStyle(boolean isDropDownStyle) {
		this.isDropDownStyle = isDropDownStyle;
		updateHeader();
	}

	public void onDropDownComplete() {
		if (headerAdded) {
			setHeaderState(HEADER_IDLE);
			setHeaderTop(-headerHeight);
		}
	}

	/**
	 * Adds or removes the header so that it is present exactly when drop-down style is on and a
	 * listener is set. The header views are built and measured once and then reused.
	 */
	private void updateHeader() {
		boolean show = isDropDownStyle && onDropDownListener != null;
		if (show && !headerAdded) {
			if (headerLayout == null) {
				Context context = getContext();
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
				headerLayout = new LinearLayout(context);
				headerLayout.setGravity(Gravity.CENTER);
				headerProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
				headerLayout.addView(headerProgressBar);
				headerText = new TextView(context);
				headerText.setPadding(padding, padding, padding, padding);
				headerLayout.addView(headerText);
				// Measured with no constraints, so headerHeight is the natural content height
				// before any layout pass.
				headerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				headerHeight = headerLayout.getMeasuredHeight();
			}
			setHeaderState(HEADER_IDLE);
			setHeaderTop(-headerHeight);
			addHeaderView(headerLayout, null, false);
			headerAdded = true;
		} else if (!show && headerAdded) {
			removeHeaderView(headerLayout);
			headerAdded = false;
		}
	}

	private void setHeaderTop(int top) {
		// Clamped so the header never moves above fully hidden. A positive top adds space above
		// its content.
		headerLayout.setPadding(0, Math.max(top, -headerHeight), 0, 0);
	}

	private void setHeaderState(int state) {
		headerState = state;
		headerProgressBar.setVisibility(state == HEADER_REFRESHING ? View.VISIBLE : View.GONE);
		if (state == HEADER_RELEASE) {
			headerText.setText("松开刷新");
		} else if (state == HEADER_REFRESHING) {
			headerText.setText("正在刷新…");
		} else {
			headerText.setText("下拉刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no header, or while a refresh is running, every touch goes straight to the
		// ListView.
		if (!headerAdded || headerState == HEADER_REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 按下可能落在了子视图上, 这时从第一次移动算起
			if (downY < 0) {
				downY = ev.getY();
			}
			float dy = ev.getY() - downY;
			// Pulling starts only on a downward move while the list can't scroll further up, that
			// is, while it sits at its top.
			if (!pulling && dy > 0 && !canScrollVertically(-1)) {
				pulling = true;
				// 列表不再处理这次手势, 取消它已记下的按下
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (pulling) {
				// 手指移动距离的一半作为头部露出的高度
				int top = (int) (dy / 2) - headerHeight;
				setHeaderTop(top);
				setHeaderState(top >= 0 ? HEADER_RELEASE : HEADER_PULL);
				// Consumed so the list doesn't scroll under the pull.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Reset so that the next gesture's first move can set its own start if its down event
			// went elsewhere.
			downY = -1;
			if (pulling) {
				pulling = false;
				// Only the release state starts a refresh. The header is held fully open at top 0
				// until onDropDownComplete.
				if (headerState == HEADER_RELEASE) {
					setHeaderState(HEADER_REFRESHING);
					setHeaderTop(0);
					onDropDownListener.onDropDown();
				} else {
					setHeaderState(HEADER_IDLE);
					setHeaderTop(-headerHeight);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface OnDropDownListener {
		void onDropDown();
	}
}
