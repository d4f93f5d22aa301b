package com.lanravio.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 带按下效果的LinearLayout, 点击完成后回调OnRippleCompleteListener;
 * 开启拦截后子视图收不到触摸事件, 整行作为一个点击区域
 */
public class LinearRippleView extends LinearLayout {
	private OnRippleCompleteListener onRippleCompleteListener;
	private boolean interceptTouch;

	public LinearRippleView(Context context) {
		super(context);
	}

	public LinearRippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
		this.onRippleCompleteListener = listener;
		setClickable(true);
	}

	public void setInterceptTouchEnable(boolean intercept) {
		this.interceptTouch = intercept;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return interceptTouch || super.onInterceptTouchEvent(ev);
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
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isPressed()) {
			canvas.drawColor(0x22000000);
		}
	}
}
