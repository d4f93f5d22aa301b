/*
 * Reuses SimpleStyleDialog with a fixed prompt to complete video verification and relabels its
 * confirm button.
 */
package com.lanravio.rose.widget;

import android.content.Context;

/**
 * 提醒还没有通过视频认证的卖家去认证; 确定按钮是"去认证", 取消用返回键或点外面
 */
public class VedioAuthDialog extends SimpleStyleDialog {

	public VedioAuthDialog(Context context) {
		super(context, "您还没有通过视频认证，认证后买家会更信任你哦");
		setPositiveButtonText("去认证");
	}
}
