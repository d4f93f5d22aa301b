/*
 * Fragment base that keeps one content view across onCreateView calls. The first call runs the
 * inflate hooks in order and stores the view; later calls hand back the same view and only refresh
 * data, so subclass state in the view survives going back and forth.
 */
package com.lanravio.framework.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 片段基类: 内容视图只创建一次(onPreInflate → onInflateView → onPrepareData),
 * 再次显示时复用并回调onRefreshData
 */
public abstract class BaseFragment extends Fragment {
	private View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (contentView == null) {
			onPreInflate(inflater, container, savedInstanceState);
			contentView = createContentView(inflater, container);
			onInflateView(contentView);
			onPrepareData();
		} else {
			// The kept view may still be attached to the previous container; returning it with a
			// parent would make the fragment manager's addView throw IllegalStateException.
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if (parent != null) {
				parent.removeView(contentView);
			}
			onRefreshData();
		}
		return contentView;
	}

	protected View createContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(getContentViewId(), container, false);
	}

	protected void onPreInflate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	}

	protected abstract int getContentViewId();

	public void onInflateView(View contentView) {
	}

	public void onPrepareData() {
	}

	public void onRefreshData() {
	}
}
