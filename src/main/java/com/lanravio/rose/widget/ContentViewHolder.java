/*
 * FrameLayout that switches between its content and four state views: a loading spinner, a no-data
 * text, an error text and a retry button. The constructor lets onCreateView add the state views
 * and then counts the children. Every child added later, such as views written inside it in a
 * layout, counts as content. Each public show method goes through show, which toggles the two
 * groups and then each state view. Once inflation finishes, the content is shown.
 */
package com.lanravio.rose.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.R;

/**
 * 在内容与加载中、无数据、重试几种状态之间切换的容器. onCreateView在构造时放入状态视图;
 * 之后加入的子视图(布局里写在它里面的视图)就是内容.
 */
public class ContentViewHolder extends FrameLayout {
	protected RippleButton retry;
	protected TextView noData;
	protected TextView errorPromptView;
	protected ProgressBar progressBar;
	/** onCreateView放入的子视图个数, 之后的子视图都是内容 */
	private int stateChildCount;
	private boolean retryInNoData;

	public ContentViewHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreateView();
		// Counted right after onCreateView, so the first stateChildCount children are the state
		// views and everything after them is content.
		stateChildCount = getChildCount();
	}

	/**
	 * 放入状态视图并给retry、noData、errorPromptView、progressBar赋值
	 */
	protected void onCreateView() {
		View v = inflate(getContext(), R.layout.widget_content_view_holder, this);
		retry = (RippleButton) v.findViewById(R.id.retry_btn);
		noData = (TextView) v.findViewById(R.id.content_view_holder_no_data);
		errorPromptView = (TextView) v.findViewById(R.id.content_view_holder_error);
		progressBar = (ProgressBar) v.findViewById(R.id.content_view_holder_progressbar);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children written in the layout are already added by this callback, so all of them are
		// treated as content and shown.
		showContent();
	}

	public void setRetryListener(OnRippleCompleteListener listener) {
		retry.setOnRippleCompleteListener(listener);
	}

	public void showContent() {
		show(true, false, false, false, false);
	}

	public void showNoData() {
		show(false, false, true, false, retryInNoData);
	}

	public void showLoading() {
		show(false, true, false, false, false);
	}

	public void showRetry() {
		show(false, false, false, true, true);
	}

	public void setNoDataText(String text) {
		noData.setText(text);
	}

	/**
	 * 无数据时是否也显示重试按钮
	 */
	public void enableRetryInNoData(boolean retryInNoData) {
		this.retryInNoData = retryInNoData;
	}

	private void show(boolean content, boolean loading, boolean empty, boolean error, boolean retryShown) {
		// Content children are visible only in the content state.
		for (int i = stateChildCount; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(content ? View.VISIBLE : View.GONE);
		}
		// The top-level state children are hidden while content shows and visible otherwise. The
		// four calls below then pick which state view appears.
		for (int i = 0; i < stateChildCount; i++) {
			getChildAt(i).setVisibility(content ? View.GONE : View.VISIBLE);
		}
		setVisible(progressBar, loading);
		setVisible(noData, empty);
		setVisible(errorPromptView, error);
		setVisible(retry, retryShown);
	}

	/**
	 * Accepts null because an overriding onCreateView may leave some of the four fields unset.
	 */
	private static void setVisible(View view, boolean visible) {
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
