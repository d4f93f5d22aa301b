/*
 * DropDownListView with the footer turned off in the constructor. It adapts the drop-down callback
 * to OnRefreshListener and maps onRefreshComplete onto onDropDownComplete. The header is added
 * only once setOnRefreshListener is called.
 */
package com.lanravio.rose.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 聊天记录列表: 下拉加载更早的消息, 没有底部. 设置OnRefreshListener后列表第0项是下拉头部,
 * 所以适配器的第n行是列表的第n+1项.
 */
public class ChattingListView extends DropDownListView {

	public ChattingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnBottomStyle(false);
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		setOnDropDownListener(new DropDownListView.OnDropDownListener() {

			@Override
			public void onDropDown() {
				// The listener is called without a null check, so pass a non-null one.
				listener.onRefresh();
			}
		});
	}

	public void onRefreshComplete() {
		onDropDownComplete();
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
