/*
 * Keeps a single choice among RadioButtons nested at any depth under this layout. onFinishInflate
 * walks the inflated tree once, records each RadioButton and gives it the shared childListener. A
 * user tap then reaches check, which sets every recorded button from the chosen id and notifies
 * the group listener. The updating flag keeps the setChecked calls made by check from re-entering
 * it.
 */
package com.lanravio.rose.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选组: 与android.widget.RadioGroup不同, 它的RadioButton可以放在任意一层子布局里
 * (例如每个选项一行, 行里再放按钮)
 */
public class RadioGroup extends LinearLayout {
	/**
	 * Filled only by collect during onFinishInflate, so buttons added later are not tracked.
	 */
	private final List<RadioButton> radioButtons = new ArrayList<RadioButton>();
	private int checkedId = View.NO_ID;
	/**
	 * True only while check is setting button states, so childListener ignores those changes.
	 */
	private boolean updating;
	private OnCheckedChangeListener onCheckedChangeListener;

	private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking events are ignored; the group reacts only when a button becomes checked.
			if (isChecked && !updating) {
				check(buttonView.getId());
			}
		}
	};

	public RadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		collect(this);
	}

	private void collect(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				RadioButton button = (RadioButton) child;
				radioButtons.add(button);
				button.setOnCheckedChangeListener(childListener);
				// If several buttons start checked in the layout, the last one in traversal order
				// sets checkedId.
				if (button.isChecked()) {
					checkedId = button.getId();
				}
			} else if (child instanceof ViewGroup) {
				collect((ViewGroup) child);
			}
		}
	}

	/**
	 * 选中id对应的按钮, 取消其它按钮; 选中项变化时回调监听
	 */
	public void check(int id) {
		// Repeated taps on the already checked id do nothing, so the listener fires only on a real
		// change.
		if (id == checkedId) {
			return;
		}
		updating = true;
		for (RadioButton button : radioButtons) {
			button.setChecked(button.getId() == id);
		}
		updating = false;
		checkedId = id;
		if (onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChanged(this, id);
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.onCheckedChangeListener = listener;
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(RadioGroup group, int checkedId);
	}
}
