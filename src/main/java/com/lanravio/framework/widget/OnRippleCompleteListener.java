package com.lanravio.framework.widget;

import android.view.View;

/**
 * 点击动作完成后的回调
 */
public interface OnRippleCompleteListener {
	void onComplete(View v);
}
