/*
 * Builds a full-width dialog anchored to the bottom of the screen, entirely in code: one centered
 * row per item, each followed by a 1 px divider, then a grey cancel row. Tapping an item dismisses
 * the dialog first and then passes the item's index to the listener. The listener is read at click
 * time, so it may be set after construction. The cancel row and touches outside cancel the dialog
 * without calling the listener.
 */
package com.lanravio.rose.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravio.framework.widget.ValidDialog;
import com.lanravio.rose.R;

/**
 * 从底部弹出的选项列表, 最后一项是"取消"; 点一项先关闭再回调它的序号
 */
public class BottomStyleDialog extends ValidDialog {
	private OnItemClickListener onItemClickListener;

	public BottomStyleDialog(Context context, String... items) {
		super(context, R.style.BottomPushDialog);
		// Window features must be requested before content is set, so this call stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < items.length; i++) {
			// Copied into a final local so that each click handler reports its own index.
			final int position = i;
			TextView item = createItem(context, items[i]);
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(position);
					}
				}
			});
			root.addView(item);
			View divider = new View(context);
			divider.setBackgroundColor(0xFFDEDEDE);
			root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		TextView cancel = createItem(context, "取消");
		cancel.setTextColor(0xFF8A8798);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		root.addView(cancel);
		setContentView(root);
		setCanceledOnTouchOutside(true);
		// Gravity and width are set on the window after the content, so the dialog spans the width
		// and sits at the bottom.
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private TextView createItem(Context context, String text) {
		// 14 dp of padding on every side, for example 42 px at density 3.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
		TextView item = new TextView(context);
		item.setGravity(Gravity.CENTER);
		item.setPadding(padding, padding, padding, padding);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		item.setTextColor(0xFF615D9E);
		item.setText(text);
		return item;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}
}
