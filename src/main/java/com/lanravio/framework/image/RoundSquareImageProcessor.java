package com.lanravio.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * 图片大小不变, 四个角按radiusPx(像素)切成圆角
 */
public class RoundSquareImageProcessor implements ImageProcessor {
	private final int radiusPx;

	public RoundSquareImageProcessor(Context context, int radiusPx) {
		this.radiusPx = radiusPx;
	}

	@Override
	public Bitmap process(Bitmap source) {
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radiusPx, radiusPx, paint);
		return output;
	}
}
