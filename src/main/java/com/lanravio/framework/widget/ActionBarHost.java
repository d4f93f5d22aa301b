package com.lanravio.framework.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.lanravio.framework.utils.ViewUtils;

/**
 * 标题栏在上、内容在下的容器
 */
public class ActionBarHost extends LinearLayout {
	private final ActionBar actionBar;

	public ActionBarHost(Context context) {
		super(context);
		setOrientation(VERTICAL);
		actionBar = new ActionBar(context);
		addView(actionBar, new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dip2px(48)));
	}

	public ActionBar getActionBar() {
		return actionBar;
	}

	public void setContentView(View content) {
		if (getChildCount() > 1) {
			removeViewAt(1);
		}
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}
}
