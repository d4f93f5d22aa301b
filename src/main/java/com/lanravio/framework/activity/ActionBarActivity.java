/*
 * Activity base that wraps every content view in an ActionBarHost so the bar sits above the
 * subclass layout. ensureHost creates the host on first need, copies the activity title into the
 * bar and routes item clicks to onActionBarItemClick; each setContentView overload and each title
 * change go through it.
 */
package com.lanravio.framework.activity;

import android.view.View;
import android.view.ViewGroup;

import com.lanravio.framework.widget.ActionBar;
import com.lanravio.framework.widget.ActionBarHost;

/**
 * 带标题栏的界面: 内容放在标题栏下方, 标题栏各项的点击交给onActionBarItemClick
 */
public class ActionBarActivity extends BaseActivity {
	private ActionBarHost actionBarHost;

	private ActionBarHost ensureHost() {
		if (actionBarHost == null) {
			actionBarHost = new ActionBarHost(this);
			actionBarHost.getActionBar().setTitle(getTitle());
			actionBarHost.getActionBar().setOnActionBarItemClickListener(new ActionBar.OnActionBarItemClickListener() {
				@Override
				public void onActionBarItemClick(View view, int position) {
					ActionBarActivity.this.onActionBarItemClick(view, position);
				}
			});
		}
		return actionBarHost;
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflates with the host as parent so the layout root's LayoutParams are resolved, but
		// attaches only through setContentView(View).
		setContentView(getLayoutInflater().inflate(layoutResID, ensureHost(), false));
	}

	@Override
	public void setContentView(View view) {
		ensureHost().setContentView(view);
		// The host, not the given view, becomes the activity's content.
		super.setContentView(actionBarHost);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// params are ignored; the view goes through the single-argument path.
		setContentView(view);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		ensureHost().getActionBar().setTitle(title);
	}

	/**
	 * position 0为左侧返回项, 1为右侧操作项; 默认左侧返回
	 */
	protected void onActionBarItemClick(View view, int position) {
		if (position == 0) {
			back();
		}
	}

	public ActionBar getSupportedActionBar() {
		return ensureHost().getActionBar();
	}

	public ActionBarHost getActionBarHost() {
		return ensureHost();
	}

	public void setLeftActionItem(int drawableRes) {
		getSupportedActionBar().setLeftActionItem(drawableRes);
	}

	public void setRightActionItem(int drawableRes) {
		getSupportedActionBar().setRightActionItem(drawableRes);
	}

	public void setRightActionText(int textRes) {
		getSupportedActionBar().setRightActionText(textRes);
	}
}
