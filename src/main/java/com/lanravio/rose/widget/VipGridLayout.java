/*
 * Turns a list of VipItem into grid cell labels showing each month count, and maps cell indexes
 * back to items. The parent grid delivers clicks to onCellClicked, which reports the matching
 * VipItem. checkVipCount selects a cell by month count without reporting.
 */
package com.lanravio.rose.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.lanravio.rose.api.entity.VipItem;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP套餐格子, 每格显示"N个月"; 点选一格回调OnVipCheckedListener
 */
public class VipGridLayout extends CheckGridLayout {
	private List<VipItem> vipItems = new ArrayList<VipItem>();
	private OnVipCheckedListener onVipCheckedListener;

	public VipGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVipItems(List<VipItem> vipItems) {
		// Null becomes an empty list, so the index lookups below never see null.
		this.vipItems = vipItems == null ? new ArrayList<VipItem>() : vipItems;
		List<String> labels = new ArrayList<String>();
		for (VipItem item : this.vipItems) {
			labels.add(item.getVip_number() + "个月");
		}
		setCells(labels);
	}

	/**
	 * 选中月数为vipCount的一格, 不回调监听
	 */
	public void checkVipCount(int vipCount) {
		for (int i = 0; i < vipItems.size(); i++) {
			// Only the first item with that month count is checked; if none matches, the selection
			// is unchanged.
			if (vipItems.get(i).getVip_number() == vipCount) {
				checkCell(i);
				return;
			}
		}
	}

	public void setOnVipCheckedListener(OnVipCheckedListener listener) {
		this.onVipCheckedListener = listener;
	}

	@Override
	protected void onCellClicked(int index) {
		if (onVipCheckedListener != null) {
			// The index maps straight to vipItems because setCells received the labels in the same
			// order.
			onVipCheckedListener.onVipChecked(vipItems.get(index));
		}
	}

	public interface OnVipCheckedListener {
		void onVipChecked(VipItem item);
	}
}
