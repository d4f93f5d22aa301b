package com.lanravio.framework.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * 只在所属界面仍有效(未结束)时才显示和关闭的对话框
 */
public class ValidDialog extends Dialog {

	public ValidDialog(Context context) {
		super(context);
	}

	public ValidDialog(Context context, int theme) {
		super(context, theme);
	}

	private boolean isValid() {
		Context context = getContext();
		while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
			context = ((android.content.ContextWrapper) context).getBaseContext();
		}
		return !(context instanceof Activity) || !((Activity) context).isFinishing();
	}

	@Override
	public void show() {
		if (isValid()) {
			super.show();
		}
	}

	@Override
	public void dismiss() {
		if (isShowing()) {
			super.dismiss();
		}
	}
}
