package com.lanravio.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 带按下效果的按钮, 点击完成后回调OnRippleCompleteListener
 */
public class RippleButton extends Button {
	private OnRippleCompleteListener onRippleCompleteListener;

	public RippleButton(Context context) {
		super(context);
	}

	public RippleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
		this.onRippleCompleteListener = listener;
		setClickable(true);
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (onRippleCompleteListener != null && isEnabled()) {
			onRippleCompleteListener.onComplete(this);
			return true;
		}
		return handled;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isPressed()) {
			canvas.drawColor(0x22000000);
		}
	}
}
