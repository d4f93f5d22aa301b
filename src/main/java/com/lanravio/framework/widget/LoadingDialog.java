package com.lanravio.framework.widget;

import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 请求网络时的等待框
 */
public class LoadingDialog extends ValidDialog {

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
	}
}
