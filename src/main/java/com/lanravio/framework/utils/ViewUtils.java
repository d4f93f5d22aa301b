package com.lanravio.framework.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lanravio.framework.BaseApplaction;

/**
 * 与视图有关的工具方法
 */
public class ViewUtils {
	private static long lastClickTime;

	public static int dip2px(float dip) {
		float density = BaseApplaction.getInstance().getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}

	public static int getDimenPx(int dimenRes) {
		return BaseApplaction.getInstance().getResources().getDimensionPixelSize(dimenRes);
	}

	/**
	 * 500毫秒内的第二次点击视为重复点击
	 */
	public static boolean isFastDoubleClick() {
		long now = SystemClock.uptimeMillis();
		boolean fast = now - lastClickTime < 500;
		lastClickTime = now;
		return fast;
	}

	public static void hideSoftInputFromWindow(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
