/*
 * Stand-in for RippleFloatingActionLayout, a class this app used from a customised copy of the
 * floating action button library (com.melnykov.fab); the served library (floatingactionbutton 1.3.0)
 * has no such class. Written for this project from its callers, not from the library's code.
 */
package com.melnykov.fab;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.lanravio.framework.widget.OnRippleCompleteListener;

/**
 * A floating button (its children are the button's look) that reports taps to an
 * OnRippleCompleteListener with itself as the view, and that slides out below its parent while the
 * attached list scrolls down and comes back when it scrolls up.
 */
public class RippleFloatingActionLayout extends FrameLayout {
	private final int scrollSlop;
	private OnRippleCompleteListener onRippleCompleteListener;
	private boolean shown = true;
	private int lastPosition;
	private int lastTop;

	public RippleFloatingActionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scrollSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
		this.onRippleCompleteListener = listener;
		setClickable(true);
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (onRippleCompleteListener != null) {
			onRippleCompleteListener.onComplete(this);
			return true;
		}
		return handled;
	}

	/**
	 * Follows the list's scrolling without taking its OnScrollListener, which stays free for the app:
	 * through the view's scroll-change listener from API 23, through the view tree before that.
	 */
	public void attachToListView(final AbsListView listView) {
		if (Build.VERSION.SDK_INT >= 23) {
			listView.setOnScrollChangeListener(new View.OnScrollChangeListener() {

				@Override
				public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					onListScrolled(listView);
				}
			});
		} else {
			listView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

				@Override
				public void onScrollChanged() {
					onListScrolled(listView);
				}
			});
		}
	}

	private void onListScrolled(AbsListView listView) {
		View first = listView.getChildAt(0);
		int position = listView.getFirstVisiblePosition();
		int top = first == null ? 0 : first.getTop();
		if (position != lastPosition) {
			if (position > lastPosition) {
				hide();
			} else {
				show();
			}
		} else if (Math.abs(top - lastTop) > scrollSlop) {
			if (top < lastTop) {
				hide();
			} else {
				show();
			}
		} else {
			return;
		}
		lastPosition = position;
		lastTop = top;
	}

	public void show() {
		shown = true;
		animate().translationY(0).setDuration(200).start();
	}

	private void hide() {
		if (shown) {
			shown = false;
			int margin = getLayoutParams() instanceof ViewGroup.MarginLayoutParams
					? ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin : 0;
			animate().translationY(getHeight() + margin).setDuration(200).start();
		}
	}
}
