package com.lanravio.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具
 */
public class ImageUtils {

	/**
	 * 把图片资源解码成Bitmap
	 */
	public static Bitmap decodeFromResources(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
