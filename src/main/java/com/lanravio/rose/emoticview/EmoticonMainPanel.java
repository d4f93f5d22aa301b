/*
 * Builds the emoticon grid in init and turns taps and long presses on it into CallBack events. The
 * adapter shows one cell for each entry of EmoticonInfo.ALL plus a trailing delete cell, and
 * positions map back the same way: below infos.size() is an emoticon, anything else is delete. A
 * long press the callback does not consume shows a preview and records it in popupInfo, and
 * dispatchTouchEvent watches for the end of that gesture to hide it. The listeners read callBack
 * when each event happens, so setCallBack works before or after init.
 */
package com.lanravio.rose.emoticview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

/**
 * 表情面板(emoticon_aio_panel的根视图, init时在里面放入表情格子): 一格一个表情, 最后一格是删除.
 * 点表情回调CallBack.send, 点删除回调delete; 长按表情先问onLongClick, 没被处理就回调onShowPopup显示预览,
 * 松手时回调onHidePopup.
 */
public class EmoticonMainPanel extends FrameLayout {
	private GridView grid;
	private CallBack callBack;
	private EmoticonInfo popupInfo;
	private EmoticonInfo lastPopupInfo;

	public EmoticonMainPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * 放入全部表情. 各种会话(curType)用同一套表情.
	 */
	public void init(int curType, Context context) {
		final List<EmoticonInfo> infos = EmoticonInfo.ALL;
		// Cell glyphs are 30dp and the long-press preview is 64dp; dp truncates to whole pixels.
		final int size = dp(30);
		final int padding = dp(6);
		grid = new GridView(getContext());
		// With seven columns, n emoticons plus the delete cell fill ceil((n + 1) / 7) rows, e.g.
		// 20 emoticons give 21 cells in exactly 3 rows.
		grid.setNumColumns(7);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// A transparent selector stops the grid from drawing its default pressed highlight behind
		// the cells.
		grid.setSelector(new ColorDrawable(0));
		addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		grid.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				// The extra position is the delete cell.
				return infos.size() + 1;
			}

			@Override
			public Object getItem(int position) {
				return position < infos.size() ? infos.get(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Every cell is an ImageView, so a recycled convertView can be cast directly;
				// padding is set only when the view is first created.
				ImageView view = (ImageView) convertView;
				if (view == null) {
					view = new ImageView(getContext());
					view.setPadding(padding, padding, padding, padding);
				}
				Drawable drawable = position < infos.size() ? infos.get(position).getDrawable(size)
						: new EmoticonInfo.GlyphDrawable("删除", size);
				view.setImageDrawable(drawable);
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (callBack == null) {
					return;
				}
				if (position < infos.size()) {
					callBack.send(infos.get(position));
				} else {
					callBack.delete();
				}
			}
		});
		grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The delete cell, or a missing callback, declines the long press so the grid
				// treats it as unhandled.
				if (callBack == null || position >= infos.size()) {
					return false;
				}
				EmoticonInfo info = infos.get(position);
				if (!callBack.onLongClick(info)) {
					// The preview is shown only when onLongClick returns false. lastPopupInfo
					// passes the previously previewed emoticon, which is null the first time.
					callBack.onShowPopup(lastPopupInfo, info, info.getDrawable(dp(64)));
					popupInfo = info;
					lastPopupInfo = info;
				}
				// Returning true consumes the long press, so the grid does not also deliver a
				// click, and with it a send, when the finger lifts.
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// This check runs before the event is passed on, so the preview hides on lift or cancel
		// wherever the gesture ends inside the panel. popupInfo is cleared so this fires only once
		// per preview.
		if (popupInfo != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			if (callBack != null) {
				callBack.onHidePopup(popupInfo);
			}
			popupInfo = null;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void destory() {
		// The callback is cleared first so no event reaches it after teardown; init must be called
		// again before the panel can be used.
		callBack = null;
		removeView(grid);
		grid = null;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public interface CallBack {
		void send(EmoticonInfo info);

		void delete();

		boolean onLongClick(EmoticonInfo info);

		void onShowPopup(EmoticonInfo lastInfo, EmoticonInfo curInfo, Drawable popupDrawable);

		void onHidePopup(EmoticonInfo curInfo);
	}
}
