/*
 * A dialog with one message and a single confirm button. The constructor builds the whole view. A
 * click on confirm calls the positive listener and then dismisses the dialog. Subclasses can
 * relabel the button through setPositiveButtonText.
 */
package com.lanravio.rose.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanravio.framework.widget.ValidDialog;
import com.lanravio.rose.R;

/**
 * 一段提示加一个确定按钮的对话框; 点确定先回调监听再关闭, 点外面或返回键取消
 */
public class SimpleStyleDialog extends ValidDialog {
	private TextView confirm;
	private OnPositiveButtonClickListener onPositiveButtonClickListener;

	public SimpleStyleDialog(Context context, String message) {
		super(context);
		// This must run before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_simple_style);
		setCanceledOnTouchOutside(true);
		((TextView) findViewById(R.id.content)).setText(message);
		confirm = (TextView) findViewById(R.id.confirm);
		confirm.setText("确定");
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, confirm just closes the dialog.
				if (onPositiveButtonClickListener != null) {
					onPositiveButtonClickListener.onClick(SimpleStyleDialog.this);
				}
				dismiss();
			}
		});
	}

	protected void setPositiveButtonText(String text) {
		confirm.setText(text);
	}

	public void setOnPositiveButtonClickListener(OnPositiveButtonClickListener listener) {
		this.onPositiveButtonClickListener = listener;
	}

	public interface OnPositiveButtonClickListener {
		void onClick(Dialog dialog);
	}
}
