/*
 * A ViewAnimator whose touch interception can be decided from outside. When a listener is set, its
 * answer replaces the default result, so returning true takes the gesture away from the children.
 */
package com.lanravio.rose.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ViewAnimator;

public class InterceptViewAnimator extends ViewAnimator {
	private OnInterceptTouchListener onInterceptTouchListener;

	public InterceptViewAnimator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterceptViewAnimator(Context context) {
		super(context);
	}

	/**
	 * With no listener set, the normal ViewAnimator behaviour applies.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (onInterceptTouchListener != null) {
			return onInterceptTouchListener.onInterceptTouchEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	public OnInterceptTouchListener getOnInterceptTouchListener() {
		return onInterceptTouchListener;
	}

	public void setOnInterceptTouchListener(OnInterceptTouchListener onInterceptTouchListener) {
		this.onInterceptTouchListener = onInterceptTouchListener;
	}

	public interface OnInterceptTouchListener {
		boolean onInterceptTouchEvent(MotionEvent ev);
	}
}
