package com.lanravio.framework.image;

import android.graphics.Bitmap;

/**
 * 图片加载后、显示前的变换
 */
public interface ImageProcessor {
	Bitmap process(Bitmap source);
}
