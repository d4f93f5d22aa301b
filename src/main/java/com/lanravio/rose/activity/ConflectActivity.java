/*
 * Dialog-style screen telling the user the account has been logged in on another device, with a
 * single confirm button as the only way out. Confirming broadcasts "finish_all" through
 * RoseApplication, closes this screen and opens LoginActivity with "launch_home" set to true. The
 * back key, back press and touches outside the window are all consumed, so nothing else dismisses
 * it.
 */
package com.lanravio.rose.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;

public class ConflectActivity extends Activity {
	private TextView contentView;
	private TextView confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_simple_style);
		contentView = (TextView) findViewById(R.id.content);
		contentView.setText("您的帐号已登录其他设备，请注意密码保护。");
		confirm = (TextView) findViewById(R.id.confirm);
		confirm.setText("重新登录");
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RoseApplication.getInstance().notifyChange("com.lanravio.framework.finish_all_action",
						"finish_all");
				finish();
				Intent i = new Intent(ConflectActivity.this, LoginActivity.class);
				i.putExtra("launch_home", true);
				startActivity(i);
			}
		});
	}

	/**
	 * Works only after onCreate, because confirm is assigned there.
	 */
	public void setPositiveButtonText(String str) {
		confirm.setText(str);
	}

	/**
	 * An empty body means back never closes this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed at key-down, so it does not reach the default key handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch-down outside the window bounds is consumed and goes no further to
		// super.onTouchEvent.
		if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		// Slop widens the bounds. Example: slop 8 and width 600 put x = -9 or 609 outside, while x
		// = -8 and 608 still count as inside.
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

}
