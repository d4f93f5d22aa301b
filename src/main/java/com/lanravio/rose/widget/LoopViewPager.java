/*
 * ViewPager that wraps page indexes. Every setCurrentItem goes through loop, which maps any index
 * into the range from 0 to count-1. dispatchTouchEvent turns a swipe past the last or the first
 * page into a jump to the other end.
 */
package com.lanravio.rose.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 页码循环的ViewPager: 翻过最后一页回到第一页, 从第一页往前是最后一页
 */
public class LoopViewPager extends ViewPager {
	private float downX;

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(loop(item));
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(loop(item), smoothScroll);
	}

	/**
	 * 在最后一页继续往左滑(第一页往右滑)时ViewPager自己翻不过去, 松手后转到第一页(最后一页)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int before = getCurrentItem();
		boolean handled = super.dispatchTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && getAdapter() != null && before == getCurrentItem()) {
			float dx = ev.getX() - downX;
			int slop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
			if (before == getAdapter().getCount() - 1 && dx < -slop) {
				setCurrentItem(before + 1);
			} else if (before == 0 && dx > slop) {
				setCurrentItem(-1);
			}
		}
		return handled;
	}

	private int loop(int item) {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// The double modulo keeps negative indexes in range. For example, with count 5, -1 gives
		// (-1 % 5 + 5) % 5 = 4, and 7 gives 2. With no adapter or no pages, the index passes
		// through unchanged.
		return count == 0 ? item : (item % count + count) % count;
	}
}
