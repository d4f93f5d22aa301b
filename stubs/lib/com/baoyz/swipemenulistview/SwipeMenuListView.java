/*
 * Stand-in for the swipe menu list library (com.baoyz.swipemenulistview), which no registry serves in
 * the form this app calls: a customised copy with SwipeMenuCreator.create(int position, SwipeMenu),
 * SwipeMenuListView.setDisableSwipePositions(int...) and
 * OnMenuItemClickListener.onMenuItemClick(int position, SwipeMenu, int index). Written for this
 * project from its callers, not from the library's code.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ListView whose rows slide left to show a menu of buttons made by the SwipeMenuCreator. A row opens
 * when it is dragged past half its menu width; touching anywhere outside the open menu closes it.
 * Positions given to setDisableSwipePositions are list positions (header views included); positions
 * given to the creator and the menu listener are adapter positions.
 */
public class SwipeMenuListView extends ListView {
	private final Set<Integer> disabledPositions = new HashSet<Integer>();
	private final int touchSlop;
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private MenuRow touchRow;
	private MenuRow openRow;
	private float downX;
	private float downY;
	private int startOffset;
	private boolean swiping;
	private boolean closingOnly;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	public void setDisableSwipePositions(int... positions) {
		disabledPositions.clear();
		for (int position : positions) {
			disabledPositions.add(position);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			closingOnly = false;
			touchRow = rowAt((int) downX, (int) downY);
			// A touch outside the open menu only closes it.
			if (openRow != null && (touchRow != openRow || downX < openRow.getWidth() - openRow.offset)) {
				openRow.setOffset(0);
				openRow = null;
				closingOnly = true;
			}
		}
		if (closingOnly) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && canStartSwipe(ev)) {
			startSwipe(ev);
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!swiping && canStartSwipe(ev)) {
				startSwipe(ev);
			}
			if (swiping) {
				int offset = startOffset + (int) (downX - ev.getX());
				touchRow.setOffset(Math.max(0, Math.min(offset, touchRow.menuWidth)));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				swiping = false;
				boolean open = touchRow.offset > touchRow.menuWidth / 2;
				touchRow.setOffset(open ? touchRow.menuWidth : 0);
				openRow = open ? touchRow : null;
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean canStartSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		return !swiping && touchRow != null && touchRow.menuWidth > 0 && Math.abs(dx) > touchSlop
				&& Math.abs(dx) > Math.abs(dy) && (dx < 0 || touchRow.offset > 0);
	}

	private void startSwipe(MotionEvent ev) {
		swiping = true;
		startOffset = touchRow.offset;
		getParent().requestDisallowInterceptTouchEvent(true);
		// The list itself must not treat this gesture as a tap or a scroll.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private MenuRow rowAt(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION || disabledPositions.contains(position)) {
			return null;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof MenuRow ? (MenuRow) child : null;
	}

	public interface OnMenuItemClickListener {
		/**
		 * @return true to keep the menu open
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * Hands every call on to the app's adapter and wraps each row in a MenuRow.
	 */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
			View content = adapter.getView(position, row == null ? null : row.content, parent);
			if (row == null || row.content != content) {
				row = new MenuRow(getContext(), content);
			}
			if (row == openRow) {
				openRow = null;
			}
			row.setOffset(0);
			SwipeMenu menu = new SwipeMenu(getContext());
			if (menuCreator != null) {
				menuCreator.create(position, menu);
			}
			row.setMenu(menu, position);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}

	/**
	 * A row: the app's view, with the menu laid out just past its right edge. Both slide left by
	 * offset pixels.
	 */
	private class MenuRow extends ViewGroup {
		final View content;
		private final LinearLayout menuView;
		int menuWidth;
		int offset;

		MenuRow(Context context, View content) {
			super(context);
			this.content = content;
			menuView = new LinearLayout(context);
			addView(content);
			addView(menuView);
		}

		void setMenu(final SwipeMenu menu, final int position) {
			menuView.removeAllViews();
			menuWidth = 0;
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = items.get(i);
				TextView button = new TextView(getContext());
				button.setGravity(Gravity.CENTER);
				button.setBackgroundDrawable(item.getBackground());
				button.setText(item.getTitle());
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				button.setTextColor(item.getTitleColor());
				button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onMenuItemClickListener == null || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
							setOffset(0);
							if (openRow == MenuRow.this) {
								openRow = null;
							}
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
				menuWidth += item.getWidth();
			}
		}

		void setOffset(int offset) {
			this.offset = offset;
			content.setTranslationX(-offset);
			menuView.setTranslationX(-offset);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			LayoutParams params = content.getLayoutParams();
			int heightSpec = params != null && params.height > 0
					? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			int height = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			content.layout(0, 0, width, content.getMeasuredHeight());
			menuView.layout(width, 0, width + menuWidth, content.getMeasuredHeight());
		}
	}
}
