/*
 * Fragment base that, when enabled, wraps the layout from getContentViewId in an ActionBarHost and
 * sends bar item clicks to onActionBarItemClick. It hooks into BaseFragment by overriding
 * createContentView, so the host is built only once, the first time the view is created.
 */
package com.lanravio.framework.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravio.framework.widget.ActionBar;
import com.lanravio.framework.widget.ActionBarHost;

/**
 * 自带标题栏的片段, setActionBarSurrported(false)时不显示标题栏
 */
public abstract class ActionBarFragment extends BaseFragment {
	private boolean actionBarSupported = true;
	private ActionBarHost actionBarHost;

	/**
	 * Takes effect only if called before the first onCreateView; after that the cached content
	 * view is reused.
	 */
	public void setActionBarSurrported(boolean supported) {
		this.actionBarSupported = supported;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container) {
		if (!actionBarSupported) {
			return super.createContentView(inflater, container);
		}
		actionBarHost = new ActionBarHost(getActivity());
		actionBarHost.getActionBar().setOnActionBarItemClickListener(new ActionBar.OnActionBarItemClickListener() {
			@Override
			public void onActionBarItemClick(View view, int position) {
				ActionBarFragment.this.onActionBarItemClick(view, position);
			}
		});
		actionBarHost.setContentView(inflater.inflate(getContentViewId(), actionBarHost, false));
		return actionBarHost;
	}

	protected void onActionBarItemClick(View view, int position) {
		if (position == 0 && getActivity() != null) {
			getActivity().onBackPressed();
		}
	}

	public ActionBar getSupportedActionBar() {
		// Null when the bar is disabled or before the view has been created.
		return actionBarHost == null ? null : actionBarHost.getActionBar();
	}

	public void setTitle(String title) {
		if (actionBarHost != null) {
			actionBarHost.getActionBar().setTitle(title);
		}
	}
}
