/*
 * Grid of flower packages. setFlowers turns each RoseItem into an "N朵" label for the shared
 * three-column cells and keeps the list, so a cell index maps to the same RoseItem. A user's click
 * reports the item through OnFlowersCheckedListener. checkRoseCount selects a cell by rose count
 * without reporting it.
 */
package com.lanravio.rose.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.lanravio.rose.api.entity.RoseItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 鲜花套餐格子, 每格显示"N朵"; 点选一格回调OnFlowersCheckedListener
 */
public class FlowersGridLayout extends CheckGridLayout {
	private List<RoseItem> flowers = new ArrayList<RoseItem>();
	private OnFlowersCheckedListener onFlowersCheckedListener;

	public FlowersGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFlowers(List<RoseItem> flowers) {
		// Null becomes an empty list, which clears the grid. The given list is stored as is, and
		// cell indexes are looked up in it.
		this.flowers = flowers == null ? new ArrayList<RoseItem>() : flowers;
		List<String> labels = new ArrayList<String>();
		for (RoseItem item : this.flowers) {
			labels.add(item.getRose_number() + "朵");
		}
		setCells(labels);
	}

	/**
	 * 选中朵数为roseCount的一格, 不回调监听
	 */
	public void checkRoseCount(int roseCount) {
		for (int i = 0; i < flowers.size(); i++) {
			// The first item with a matching count is checked. If no item matches, the current
			// check is left unchanged.
			if (flowers.get(i).getRose_number() == roseCount) {
				checkCell(i);
				return;
			}
		}
	}

	public void setOnFlowersCheckedListener(OnFlowersCheckedListener listener) {
		this.onFlowersCheckedListener = listener;
	}

	@Override
	protected void onCellClicked(int index) {
		if (onFlowersCheckedListener != null) {
			onFlowersCheckedListener.onFlowersCheckedListener(flowers.get(index));
		}
	}

	public interface OnFlowersCheckedListener {
		void onFlowersCheckedListener(RoseItem item);
	}
}
