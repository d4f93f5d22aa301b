/*
 * Shows a small pop-up dialog anchored to a view, either growing up above it or down below it,
 * with one tappable ripple area. The constructor picks the window style and which arrow is visible
 * from growUp. show(View) turns the anchor's screen position into window coordinates and then
 * shows the dialog. A finished ripple tap is forwarded to the click listener, and then the dialog
 * dismisses itself.
 */
package com.lanravio.rose.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanravio.framework.utils.ViewUtils;
import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.rose.R;

public class MessageDialog extends Dialog implements OnRippleCompleteListener {

	private LinearRippleView popView;
	private ImageView upArrow;
	private ImageView downArrow;
	public View.OnClickListener onPopViewClickedListener;
	private boolean growUp;

	public MessageDialog(Context context, boolean growUp) {
		// growUp true pairs the bottom-grow style with the down arrow; false pairs the top-grow
		// style with the up arrow.
		super(context, growUp ? R.style.NoDimAnimBottomGrow : R.style.NoDimAnimTopGrow);
		this.growUp = growUp;
		setContentView(R.layout.dialog_pop_up);
		popView = (LinearRippleView) findViewById(R.id.pop_view);
		popView.setOnRippleCompleteListener(this);
		upArrow = (ImageView) findViewById(R.id.up_arrow);
		downArrow = (ImageView) findViewById(R.id.down_arrow);

		if (growUp) {
			upArrow.setVisibility(View.GONE);
			downArrow.setVisibility(View.VISIBLE);
		} else {
			downArrow.setVisibility(View.GONE);
			upArrow.setVisibility(View.VISIBLE);
		}
		setCanceledOnTouchOutside(true);

	}

	/**
	 * The anchor must already be laid out, because its measured sizes are used. x centres on the
	 * anchor and then subtracts the w60 dimen. Growing up, y places the fixed h97 height above the
	 * anchor's top, moved down by h20; growing down, y starts at the anchor's bottom, moved up by
	 * h20. Example, taking the dimens as 60, 97 and 20: an anchor at (100, 500) sized 200 by 80
	 * gives x 140, and y 423 growing up or 560 growing down.
	 */
	public void show(View v) {
		int[] location = new int[2];

		v.getLocationOnScreen(location);

		int offsetLeft = location[0];
		int offsetTop = location[1];
		int x;
		int y;

		if (growUp) {
			x = (int) (offsetLeft + v.getMeasuredWidth() / 2.0f - ViewUtils.getDimenPx(R.dimen.w60));
			y = -getMesureHeight() + offsetTop + offsetY();
		} else {
			x = (int) (offsetLeft + v.getMeasuredWidth() / 2.0f - ViewUtils.getDimenPx(R.dimen.w60));
			y = v.getMeasuredHeight() + offsetTop - offsetY();
		}

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// LEFT|TOP gravity makes lp.x and lp.y offsets from the top-left corner instead of from
		// the centre.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);
		lp.y = y;
		lp.x = x;
		dialogWindow.setAttributes(lp);
		super.show();
	}

	public int getMesureHeight() {
		return ViewUtils.getDimenPx(R.dimen.h97);
	}

	private int offsetY() {
		return ViewUtils.getDimenPx(R.dimen.h20);
	}

	/**
	 * The listener runs before dismiss, so it still sees the dialog showing.
	 */
	@Override
	public void onComplete(View v) {
		if (onPopViewClickedListener != null) {
			onPopViewClickedListener.onClick(v);
		}
		dismiss();
	}

	public void setOnPopViewClickedListener(View.OnClickListener onPopViewClickedListener) {
		this.onPopViewClickedListener = onPopViewClickedListener;
	}

}
