/*
 * Builds a bottom-anchored dialog showing the remaining rose count and a four-column grid of
 * buttons, one per RoseItem, each labelled with its rose number. Tapping a button logs an
 * analytics event and passes that item to the OnFlowerItemClickListener. The constructor picks one
 * of two layouts, and the one with an open-VIP button launches VipActivity. The grid is filled
 * first with default items and the user's rose count; setData or setRoseNumber can replace them
 * later.
 */
package com.lanravio.rose.widget;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.framework.widget.ValidDialog;
import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.VipActivity;
import com.lanravio.rose.api.entity.RoseItem;
import com.lanravio.rose.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 送花Dialog
 * 
 */
public class SendFlowerDialog extends ValidDialog {
	private TextView leftRoseCountTv;
	private GridLayout roseLay;
	private OnFlowerItemClickListener onFlowerItemClickListener;

	private int btnWith, btnHei;
	private int rightMargin;
	private int textSize;

	public SendFlowerDialog(Context context, boolean showOpenVip) {
		super(context, R.style.BottomPushDialog);
		// Content must be set before init, which looks up views in it.
		if(!showOpenVip) setContentView(R.layout.dialog_send_flower);
		else {
			setContentView(R.layout.dialog_send_flower_or_open_vip);
			RippleButton openVip = (RippleButton) findViewById(R.id.open_vip);
			openVip.setOnRippleCompleteListener(new OnRippleCompleteListener() {
				@Override
				public void onComplete(View view) {
					VipActivity.launch(getContext());
				}
			});
		}
		init();
	}

	private void init() {
		WindowManager.LayoutParams param = getWindow().getAttributes();
		param.gravity = Gravity.BOTTOM;
		// Sets a fixed width of w720 and a content-sized height, both applied by setAttributes
		// below.
		param.width = (int) getContext().getResources().getDimension(R.dimen.w720);
		param.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// Button sizes are read before setDefault because setData uses them to size each button.
		btnWith = getContext().getResources().getDimensionPixelSize(R.dimen.w140);
		btnHei = getContext().getResources().getDimensionPixelSize(R.dimen.w70);
		textSize = getContext().getResources().getDimensionPixelSize(R.dimen.w32);
		rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.w18);
		getWindow().setAttributes(param);

		leftRoseCountTv = (TextView) findViewById(R.id.left_rose_count_tv);
		roseLay = (GridLayout) findViewById(R.id.rose_lay);
		// With four columns, buttons fill each row left to right before wrapping.
		roseLay.setColumnCount(4);
		roseLay.setRowCount(2);
		setDefault();
	}

	private void setDefault() {
		setData(Utils.getDefaultRoseItems(), User.get().getRoseNumber());
	}
	
	public void setOnFlowerItemClickListener(OnFlowerItemClickListener onFlowerItemClickListener){
		this.onFlowerItemClickListener = onFlowerItemClickListener;
	}

	public void setData(final List<RoseItem> items, int leftRoseCount) {
		leftRoseCountTv.setText(String.valueOf(leftRoseCount));
		// Old buttons are removed so that repeated calls replace the grid rather than add to it. A
		// null list leaves the grid empty and only updates the count.
		roseLay.removeAllViews();
		int size = 0;
		if (items != null)
			size = items.size();
		for (int i = 0; i < size; i++) {
			// Copied into a final local so that each listener keeps its own index.
			final int position = i;
			RippleButton roseBtn = new RippleButton(getContext());
			roseBtn.setWidth(btnWith);
			roseBtn.setHeight(btnHei);
			roseBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			roseBtn.setTextColor(0xFFFFFFFF);
			roseBtn.setBackgroundResource(R.drawable.bg_green_rouund_corner_47d3c2_320);
			// 设置文字
			roseBtn.setText(items.get(i).getRose_number() + "朵");

			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			// Each button gets a top gap of twice rightMargin and a right gap of rightMargin.
			params.setMargins(0, rightMargin * 2, rightMargin, 0);
			roseBtn.setLayoutParams(params);

			roseBtn.setOnRippleCompleteListener(new OnRippleCompleteListener() {

				@Override
				public void onComplete(View view) {
					// Without a listener, a tap does nothing, not even the analytics event.
					if (onFlowerItemClickListener != null) {
						MobclickAgent.onEvent(getContext(), "red_sendflower", items.get(position).getRose_number()+"");
						onFlowerItemClickListener.onFLowerItemClick(items.get(position));
					}
				}
			});
			roseLay.addView(roseBtn);
		}
	}
	
	/**
	 * Updates only the count label and leaves the buttons as they are.
	 */
	public void setRoseNumber(int leftRoseCount){
		leftRoseCountTv.setText(String.valueOf(leftRoseCount));
	}

	public interface OnFlowerItemClickListener {
		void onFLowerItemClick(RoseItem item);
	}

}
