/*
 * Draws one small square per ViewPager page, centred in the view. The current page is opaque white
 * and the others are half transparent. The view registers itself as the pager's page-change
 * listener, updates currentPage in onPageSelected, and forwards every pager callback to an
 * optional outer listener. The page count comes from the pager's adapter at measure and draw time,
 * so notifyDataSetChanged only has to re-layout and redraw.
 */
package com.lanravio.rose.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 一排小方块的页码指示器, 当前页的方块不透明
 */
public class SquarePageIndicator extends View implements PageIndicator {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float squareSize;
	private final float gap;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public SquarePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Squares and gaps are both 6dp; at density 2 each is 12px.
		float density = getResources().getDisplayMetrics().density;
		squareSize = 6 * density;
		gap = 6 * density;
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Detaches from the previous pager so that pager stops driving this indicator.
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		// The page count may have changed, so the width is measured again, not just redrawn.
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Drives the pager directly, so setViewPager must have been called first.
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	private int getCount() {
		// Zero when no pager or adapter is attached, which gives a padding-only width and draws
		// nothing.
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// The width is count squares plus count minus one gaps. For 3 pages at density 2 that is
		// 3*12 + 2*12 = 60px, plus padding.
		int width = (int) (count * squareSize + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
		int height = (int) squareSize + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		// Centres the row horizontally: with a width of 100 and content of 60, drawing starts at x
		// = 20.
		float left = (getWidth() - (count * squareSize + Math.max(0, count - 1) * gap)) / 2;
		float top = (getHeight() - squareSize) / 2;
		for (int i = 0; i < count; i++) {
			// Alpha 0xFF for the current page and 0x80 (about half) for the rest.
			paint.setColor(i == currentPage ? 0xFFFFFFFF : 0x80FFFFFF);
			float x = left + i * (squareSize + gap);
			canvas.drawRect(x, top, x + squareSize, top + squareSize, paint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
