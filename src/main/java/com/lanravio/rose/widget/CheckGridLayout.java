/*
 * Base grid of text cells in rows of three, built from a label list by setCells, with at most one
 * cell checked at a time. A click checks the cell and then calls the subclass's onCellClicked with
 * its index, so a subclass looks up its own data at the same index as the labels. checkCell
 * repaints every cell: the checked one is filled and the others are outlined.
 */
package com.lanravio.rose.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 每行三格、一次选中一格的格子; FlowersGridLayout和VipGridLayout的共同部分
 */
abstract class CheckGridLayout extends LinearLayout {
	private static final int COLUMNS = 3;
	private static final int COLOR = 0xFF47D3C2;
	private final List<TextView> cells = new ArrayList<TextView>();

	CheckGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * 重建全部格子, 都不选中
	 */
	protected void setCells(List<String> labels) {
		removeAllViews();
		cells.clear();
		int margin = dp(5);
		LinearLayout row = null;
		for (int i = 0; i < labels.size(); i++) {
			// A new row starts at each multiple of three, so a row already exists when the first
			// cell is added. An empty label list adds no rows.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			final int index = i;
			TextView cell = new TextView(getContext());
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(0, dp(10), 0, dp(10));
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			cell.setText(labels.get(i));
			cell.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cell is checked before the subclass is told, so the new selection is
					// already drawn when onCellClicked runs.
					checkCell(index);
					onCellClicked(index);
				}
			});
			LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			params.setMargins(margin, margin, margin, margin);
			row.addView(cell, params);
			cells.add(cell);
		}
		// 最后一行用空位补齐, 格子宽度与上面各行一致
		for (int i = labels.size(); i % COLUMNS != 0; i++) {
			LayoutParams params = new LayoutParams(0, 0, 1);
			params.setMargins(margin, margin, margin, margin);
			row.addView(new View(getContext()), params);
		}
		// -1 matches no index, so every cell is drawn unchecked.
		checkCell(-1);
	}

	/**
	 * 选中第index格, -1 都不选中
	 */
	protected void checkCell(int index) {
		for (int i = 0; i < cells.size(); i++) {
			boolean checked = i == index;
			// Every cell gets the same rounded shape with a 1 dp stroke; only the fill and the
			// text color change with the check state.
			GradientDrawable background = new GradientDrawable();
			background.setCornerRadius(dp(4));
			background.setStroke(dp(1), COLOR);
			background.setColor(checked ? COLOR : 0xFFFFFFFF);
			TextView cell = cells.get(i);
			cell.setBackgroundDrawable(background);
			cell.setTextColor(checked ? 0xFFFFFFFF : COLOR);
			cell.setSelected(checked);
		}
	}

	/**
	 * 用户点了第index格(已选中)
	 */
	protected abstract void onCellClicked(int index);

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
