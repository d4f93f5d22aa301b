/*
 * Button whose label follows an integer display state: 1 shows "键盘", 2 shows "语音", and 3 shows the
 * send string resource. Any other value is stored but leaves the label unchanged.
 */
package com.lanravio.rose.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanravio.rose.R;

/**
 * 输入栏右边的功能按钮, 显示状态决定它的文字: 1 切回键盘, 2 语音, 3 发送
 */
public class ChatButton extends Button {
	private int displayState;

	public ChatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getDisplayState() {
		return displayState;
	}

	public void setDisplayState(int displayState) {
		this.displayState = displayState;
		if (displayState == 1) {
			setText("键盘");
		} else if (displayState == 2) {
			setText("语音");
		} else if (displayState == 3) {
			setText(R.string.chat_send);
		}
	}
}
