package com.lanravio.framework.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravio.framework.R;
import com.lanravio.framework.utils.ViewUtils;

/**
 * 标题栏: 左侧返回项(位置0)、居中标题、右侧操作项(位置1)
 */
public class ActionBar extends RelativeLayout {
	private final ImageView leftView;
	private final TextView titleView;
	private View rightView;
	private OnActionBarItemClickListener onActionBarItemClickListener;

	public ActionBar(Context context) {
		super(context);
		setBackgroundResource(R.color.action_bar_bg);
		int padding = ViewUtils.dip2px(12);

		leftView = new ImageView(context);
		leftView.setImageResource(R.drawable.appback);
		leftView.setPadding(padding, padding, padding, padding);
		LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		leftParams.addRule(ALIGN_PARENT_LEFT);
		addView(leftView, leftParams);
		bindClick(leftView, 0);

		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setSingleLine(true);
		titleView.setGravity(Gravity.CENTER);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		titleParams.addRule(CENTER_IN_PARENT);
		addView(titleView, titleParams);
		// 右侧操作项先放一个空的, 界面可以在设置之前就控制它的显示
		setRightView(new TextView(context));
	}

	private void bindClick(final View view, final int position) {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onActionBarItemClickListener != null) {
					onActionBarItemClickListener.onActionBarItemClick(v, position);
				}
			}
		});
	}

	public void setOnActionBarItemClickListener(OnActionBarItemClickListener listener) {
		this.onActionBarItemClickListener = listener;
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public View getLeftView() {
		return leftView;
	}

	public View getRightView() {
		return rightView;
	}

	public void setLeftActionItem(int drawableRes) {
		leftView.setImageResource(drawableRes);
	}

	public void setRightActionItem(int drawableRes) {
		ImageView item = new ImageView(getContext());
		item.setImageResource(drawableRes);
		int padding = ViewUtils.dip2px(12);
		item.setPadding(padding, padding, padding, padding);
		setRightView(item);
	}

	public void setRightActionText(int textRes) {
		TextView item = new TextView(getContext());
		item.setText(textRes);
		item.setTextColor(Color.WHITE);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		item.setGravity(Gravity.CENTER);
		int padding = ViewUtils.dip2px(12);
		item.setPadding(padding, 0, padding, 0);
		setRightView(item);
	}

	private void setRightView(View item) {
		if (rightView != null) {
			removeView(rightView);
		}
		rightView = item;
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.addRule(ALIGN_PARENT_RIGHT);
		addView(item, params);
		bindClick(item, 1);
	}

	public interface OnActionBarItemClickListener {
		void onActionBarItemClick(View view, int position);
	}
}
