/*
 * Turns a bitmap into a square ARGB_8888 image cut from its center. It paints through a shader, so
 * only the rounded rectangle inset by marginPx is filled and everything outside it stays
 * transparent.
 */
package com.lanravio.rose.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.lanravio.framework.image.ImageProcessor;

/**
 * 从图片中间裁出正方形, 四角按radiusPx切圆角(0为直角), 四周留出marginPx像素的透明边
 */
public class CenterClipRoundImageProcessor implements ImageProcessor {
	private final int radiusPx;
	private final int marginPx;

	public CenterClipRoundImageProcessor(Context context, int radiusPx, int marginPx) {
		this.radiusPx = radiusPx;
		this.marginPx = marginPx;
	}

	@Override
	public Bitmap process(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// Example: a 200x100 source gives size 100, left 50 and top 0. Translating by (-50, 0)
		// maps the rectangle (50+m, m, 150-m, 100-m) in source coordinates onto (m, m, 100-m,
		// 100-m) in the output, so the middle 100 pixels of width are kept.
		float left = (source.getWidth() - size) / 2f;
		float top = (source.getHeight() - size) / 2f;
		canvas.translate(-left, -top);
		RectF rect = new RectF(left + marginPx, top + marginPx, left + size - marginPx, top + size - marginPx);
		// A radius of 0 draws plain square corners.
		canvas.drawRoundRect(rect, radiusPx, radiusPx, paint);
		return output;
	}
}
