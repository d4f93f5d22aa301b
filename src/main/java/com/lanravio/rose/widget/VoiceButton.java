/*
 * A clickable ImageView that draws its image first. On top it adds a dark overlay while pressed,
 * then a stroked arc from the top whose length follows a 0–100 progress value.
 * drawableStateChanged forces a redraw, so the overlay appears and clears with the touch state.
 */
package com.lanravio.rose.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 录音按钮的外观: 按下时变暗, 沿边缘画一圈弧表示当前音量(0~100)
 */
public class VoiceButton extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int progress;

	public VoiceButton(Context context) {
		super(context);
		init();
	}

	public VoiceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VoiceButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setStyle(Paint.Style.STROKE);
		// A 4dp stroke; half of this width is also the inset used in onDraw.
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		paint.setColor(0xFF47D3C2);
		setClickable(true);
	}

	public void setProgress(int progress) {
		// Clamped so the sweep stays within one full turn: 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isPressed()) {
			canvas.drawColor(0x22000000);
		}
		if (progress > 0) {
			// Insetting by half the stroke keeps the whole line inside the view instead of
			// clipping half of it at the edges.
			float inset = paint.getStrokeWidth() / 2;
			bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
			// Starts at -90 degrees, the top, and sweeps clockwise; a progress of 25 sweeps 90
			// degrees.
			canvas.drawArc(bounds, -90, 360f * progress / 100, false, paint);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}
}
