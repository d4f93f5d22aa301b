/*
 * Shows a bottom dialog that collects a positive whole-number price and returns it to the caller.
 * The confirm button is enabled only while the text parses as an int of at least 1. On ripple
 * completion it returns the text under "price_input" with RESULT_OK. Back is swallowed, so the
 * dialog closes only through confirm or a touch outside priceLayout, and the latter sets no
 * result.
 */
package com.lanravio.rose.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.R;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.utils.ViewUtils;

public class PriceInputActivity extends Activity implements TextWatcher {
	
	private View priceLayout;
	private EditText priceInputView;
	private RippleButton confirmBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the inflated layout picks up the bottom dialog
		// style.
		setTheme(R.style.ActiviyDialogStyleBottom);
		setContentView(R.layout.activity_price_input);
		
		priceLayout = findViewById(R.id.price_layout);
		
		// Makes the window span the full width while its height wraps the content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		priceInputView = (EditText) findViewById(R.id.input);
		priceInputView.addTextChangedListener(this);
		
		confirmBtn = (RippleButton) findViewById(R.id.confirm);
		confirmBtn.setEnabled(false);// 默认禁用, 是否活跃状态受到输入框中数据的影响，默认无数据禁用
		confirmBtn.setOnRippleCompleteListener(new OnRippleCompleteListener() {
			
			@Override
			public void onComplete(View v) {
				Intent data = new Intent();
				// The raw text is returned; afterTextChanged has already checked that it parses to
				// at least 1.
				data.putExtra("price_input", priceInputView.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every close, whether confirm or an outside touch, uses the bottom slide animation.
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}
	
	/**
	 * The empty body means the back button does nothing here.
	 */
	@Override
    public void onBackPressed() {
		
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key-down is consumed as well, so it never reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A press outside the price panel closes the dialog without calling setResult.
			if (!ViewUtils.isTouchedView(priceLayout, event)) {
				finish();
				return true;
			}
		}
		
		return super.onTouchEvent(event);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Price stays 0 when the field is empty or unparsable, so "0", "abc" or an int overflow
		// such as "99999999999" disable the button, while "12" enables it.
		int price = 0;
		if (!Utils.hasEmpty(priceInputView)) {
			String priceStr = priceInputView.getText().toString();
			
			try {
				price = Integer.parseInt(priceStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		// 格式验证通过，允许点击按钮
		if (price >= 1) {
			confirmBtn.setEnabled(true);
		} else {
			confirmBtn.setEnabled(false);
		}
	}
	
	/**
	 * The caller receives "price_input" in onActivityResult under the given request code.
	 */
	public static void launchForResult(Activity context, int requestCode) {
		Intent intent = new Intent(context, PriceInputActivity.class);
		context.startActivityForResult(intent, requestCode);
	}
}
