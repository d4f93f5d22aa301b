/*
 * Static view helpers that keep no state of their own. Two methods hand off to the framework
 * ViewUtils, one tests a touch against a view's bounds on screen, one sizes a list picture from
 * the screen width and the image's aspect ratio, and one reads the platform's status bar height.
 * calculatePicScale reads the screen width through RoseApplication.getInstance(), so that instance
 * must exist before it is called.
 */
package com.lanravio.rose.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lanravio.rose.RoseApplication;

import java.io.File;

/**
 * 应用中与视图有关的工具方法
 */
public class ViewUtils {
	/** 无法得知尺寸的图片按4:3显示 */
	private static final float DEFAULT_PIC_RATIO = 4f / 3f;

	public static int getDimenPx(int dimenRes) {
		return com.lanravio.framework.utils.ViewUtils.getDimenPx(dimenRes);
	}

	/**
	 * 触点是否落在view上; view为null时为false
	 */
	public static boolean isTouchedView(View view, MotionEvent event) {
		if (view == null) {
			return false;
		}
		// Raw event coordinates are relative to the screen, so they are compared with the view's
		// position on screen. The right and bottom edges are exclusive: a view 100 px wide at x=20
		// covers x from 20 up to 119.
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		float x = event.getRawX();
		float y = event.getRawY();
		return x >= location[0] && x < location[0] + view.getWidth() && y >= location[1]
				&& y < location[1] + view.getHeight();
	}

	/**
	 * 图片在列表中的大小: 宽为屏宽(fullWidth为false时为屏宽的2/3), 高按图片宽高比;
	 * 本地图片读取实际宽高, 网络图片按4:3
	 */
	public static LinearLayout.LayoutParams calculatePicScale(String url, boolean fullWidth) {
		int screenWidth = RoseApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
		int width = fullWidth ? screenWidth : screenWidth * 2 / 3;
		float ratio = DEFAULT_PIC_RATIO;
		String path = url == null ? null : url.startsWith("file://") ? url.substring("file://".length()) : url;
		if (path != null && path.startsWith("/") && new File(path).exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Only the bounds are decoded, so no pixels are loaded. If the file can't be decoded,
			// outWidth and outHeight stay non-positive and the default ratio is kept.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth > 0 && options.outHeight > 0) {
				ratio = (float) options.outWidth / options.outHeight;
			}
		}
		// Example: on a screen 1080 px wide with fullWidth false, width is 720 and the default 4:3
		// ratio gives a height of 540.
		return new LinearLayout.LayoutParams(width, (int) (width / ratio));
	}

	public static LinearLayout.LayoutParams calculatePicScale(String url) {
		return calculatePicScale(url, false);
	}

	/**
	 * 状态栏高度(像素)
	 */
	public static int getStatuBarHeight(Context context) {
		Resources resources = context.getResources();
		int id = resources.getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when no such resource exists, and the height then falls back to
		// 0.
		return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}

	public static void hideSoftInputFromWindow(Activity activity, View view) {
		com.lanravio.framework.utils.ViewUtils.hideSoftInputFromWindow(activity, view);
	}
}
