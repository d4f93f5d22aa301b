package com.lanravio.framework.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.lanravio.framework.BaseApplaction;

/**
 * 统一的提示框, 同一时间只显示一个toast
 */
public class ToastMaster {
	private static Toast toast;

	private static void show(Context context, CharSequence text, int duration, int gravity) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), text, duration);
		if (gravity != 0) {
			toast.setGravity(gravity, 0, 0);
		}
		toast.show();
	}

	public static void popToast(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT, 0);
	}

	public static void popToast(Context context, int resId) {
		popToast(context, context.getString(resId));
	}

	public static void shortToast(String text) {
		popToast(BaseApplaction.getInstance(), text);
	}

	public static void shortToast(int resId) {
		popToast(BaseApplaction.getInstance(), resId);
	}

	public static void longToast(String text) {
		show(BaseApplaction.getInstance(), text, Toast.LENGTH_LONG, 0);
	}

	public static void longToast(int resId) {
		longToast(BaseApplaction.getInstance().getString(resId));
	}

	/**
	 * 屏幕中间的提示
	 */
	public static void popCenterTips(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT, Gravity.CENTER);
	}

	public static void popCenterTips(Context context, int resId, String text) {
		show(context, (resId == 0 ? "" : context.getString(resId)) + text, Toast.LENGTH_SHORT, Gravity.CENTER);
	}
}
