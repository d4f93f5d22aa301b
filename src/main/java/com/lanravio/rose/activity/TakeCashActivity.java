/*
 * Withdrawal form: the user enters an amount, an account, a verification code and a real name,
 * asks for a code sent for the stored phone number, and submits. One TextWatcher serves all four
 * fields. It trims the amount to one decimal place and updates whether the submit button is
 * enabled. Results arrive in doStuffWithResult, matched by the request's method name. A code
 * result starts a per-second countdown and records the time. A withdrawal result returns the new
 * balance and the raised frozen amount through setResult, then finishes. Touch dispatch hides the
 * keyboard when a tap lands outside the focused EditText.
 */
package com.lanravio.rose.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.HttpError;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.utils.ViewUtils;
import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.request.VerificationCodeRequest;
import com.lanravio.rose.api.request.WithdrawCash;
import com.lanravio.rose.api.response.Balance;
import com.lanravio.rose.utils.Utils;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

public class TakeCashActivity extends NetworkActivity implements TextWatcher {
	/**
	 * validateCode accepts a trimmed code only when it has exactly this many characters.
	 */
	private static final int VALIDATE_CODE_LENGTH = 4;
	private TextView getValidateTv;
	private TextView balanceTv;
	private EditText takeCashCountEt;
	private EditText zfbAmountEt;
	private EditText verificationCodeEt;
	private Button takeCashBtn;
	private LinearLayout getValidateLay;
	/**
	 * Seconds since epoch of the last successful code request; -1 means none. It is static, so the
	 * cooldown spans instances in the same process.
	 */
	private static long lastGetValidateCodeTime = -1;
	/**
	 * Countdown runnables are posted to this main-thread handler.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	private static int MAX_WAITE_TIME = 60;
	/**
	 * Decremented once per countdown tick and restored to MAX_WAITE_TIME when it hits zero.
	 */
	private int maxWaitSeconds = MAX_WAITE_TIME;
	/**
	 * Saved at submit so doStuffWithResult can add the withdrawn amount to the frozen total.
	 */
	private String cashCount;
	private EditText trueName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_cash);
		initView();
		initData();
	}

	private void initData() {
		setTitle(R.string.take_cash);

		// Shows the available amount, balance minus blocked money, e.g. 120 - 20 = 100.
		balanceTv.setText(Utils.ifShowDecimalPointYuan(Utils.floatSubFloat(User.get().getBalance(), User.get()
				.getBlockedMoney())));
	}

	private void initView() {
		getValidateLay = (LinearLayout) findViewById(R.id.get_validate_layout);
		getValidateTv = (TextView) findViewById(R.id.take_cash_validate_code_tv);
		balanceTv = (TextView) findViewById(R.id.current_balance);
		takeCashCountEt = (EditText) findViewById(R.id.take_cash_count);
		zfbAmountEt = (EditText) findViewById(R.id.zfb_amount);
		verificationCodeEt = (EditText) findViewById(R.id.verification_code);
		takeCashBtn = (Button) findViewById(R.id.take_cash_btn);
		trueName = (EditText) findViewById(R.id.zfb_true_name);

		takeCashCountEt.addTextChangedListener(this);
		zfbAmountEt.addTextChangedListener(this);
		verificationCodeEt.addTextChangedListener(this);
		trueName.addTextChangedListener(this);
		// onClick in this class dispatches on the view id.
		takeCashBtn.setOnClickListener(this);

		// With less than 1 available (e.g. balance 0.5, blocked 0) the code layout gets no click
		// listener, so no code can be requested.
		if (getCurrentUser().getBalance() - getCurrentUser().getBlockedMoney() < 1f) {
			getValidateTv.setEnabled(false);
		} else {
			getValidateTv.setEnabled(true);
			getValidateLay.setOnClickListener(this);
		}
	}

	public static void launchForReult(Activity context, int requestCode) {
		Intent intent = new Intent(context, TakeCashActivity.class);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The watcher is shared by four fields, so focus selects edits to the amount field.
		// Example: "12.345" has 2 digits after the dot (6 - 1 - 2 = 3 > 1 check fails on 2 digits
		// too), so it is cut to "12.3". Each setText re-enters this method with corrected text,
		// which then passes all checks.
		if (takeCashCountEt.isFocused()) {
			if (s.toString().contains(".")) {
				if (s.length() - 1 - s.toString().indexOf(".") > 1) {
					s = s.toString().subSequence(0, s.toString().indexOf(".") + 2);
					takeCashCountEt.setText(s);
					takeCashCountEt.setSelection(s.length());
				}
			}
			// substring(0) is the whole trimmed text, so this matches only a lone ".", which
			// becomes "0." with the cursor after the 0.
			if (s.toString().trim().substring(0).equals(".")) {
				s = "0" + s;
				takeCashCountEt.setText(s);
				takeCashCountEt.setSelection(1);
			}

			// A leading zero followed by anything but a dot is cut back to "0", e.g. "05" becomes
			// "0".
			if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
				if (!s.toString().substring(1, 2).equals(".")) {
					takeCashCountEt.setText(s.subSequence(0, 1));
					takeCashCountEt.setSelection(1);

				}
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after every edit in any of the four fields.
		changeTakeCashButtonStatus();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.get_validate_layout:
			getValidateCode();
			break;
		case R.id.take_cash_btn:
			// Rapid repeat taps are dropped so one tap sends one withdrawal request.
			if (!ViewUtils.isFastDoubleClick()) {
				// Checks run in order: code length first, then the 50 minimum; the first failure
				// shows a toast and stops.
				if (!validateCode(verificationCodeEt.getText().toString().trim())) {
					ToastMaster.longToast(R.string.enter_right_validate_code);
					return;
				}
				if (!takeCashCountEligibility(takeCashCountEt.getText().toString().trim())) {
					ToastMaster.longToast(String.format(getString(R.string.take_cash_count_insufficient), 50f));
					return;
				}
				cashCount = takeCashCountEt.getText().toString().trim();
				WithdrawCash body = new WithdrawCash();
				body.setAli_account(zfbAmountEt.getText().toString().trim());
				body.setMoney(cashCount);
				body.setValid_code(verificationCodeEt.getText().toString().trim());
				body.setTrue_name(trueName.getText().toString().trim());
				// doStuffWithResult and onRequestFailed pick this response out by the same method
				// name.
				Request request = new Request(RequestHeader.create("jzy041"), body);
				asynRequest(request);
			}
			break;
		}
	}

	private boolean takeCashCountEligibility(String count) {
		// An amount that doesn't parse stays 0 and fails the minimum; "49.9" fails and "50"
		// passes.
		float countFloat = 0f;
		try {
			countFloat = Float.parseFloat(count);
		} catch (Exception e) {
		}
		return !(countFloat < 50f);
	}

	protected boolean validateCode(String code) {
		return code.length() == VALIDATE_CODE_LENGTH;
	}

	private void getValidateCode() {
		String phoneNum = getCurrentUser().getPhoneNumber();
		if (TextUtils.isEmpty(phoneNum)) {
			ToastMaster.shortToast("登录已过期，请重新登录");
		} else if (lastGetValidateCodeTime == -1 || System.currentTimeMillis() / 1000 - lastGetValidateCodeTime > MAX_WAITE_TIME) {
			VerificationCodeRequest veri = new VerificationCodeRequest();
			veri.setPhone_number(phoneNum);
			veri.setType(6);

			asynRequest(new Request(RequestHeader.create("jzy004"), veri));
		} else {
			ToastMaster.shortToast("请求验证码过于频繁，请稍后再试");
		}
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
		super.doStuffWithResult(request, result);
		// After a code succeeds, the layout stops taking clicks until the countdown ends, and the
		// stored time starts the cooldown that getValidateCode checks.
		if (request.getMethod() == "jzy004") {
			getValidateLay.setClickable(false);
			startCountDown();
			lastGetValidateCodeTime = System.currentTimeMillis() / 1000;
			ToastMaster.shortToast(R.string.get_validate_code_success);
		} else if (request.getMethod() == "jzy041") {
			// The new frozen amount is the old blocked money plus the submitted amount, e.g. 10 +
			// 50 = 60; both values go back to the caller of launchForReult.
			Balance resp = (Balance) result.getData();
			float countFloat = 0f;
			try {
				countFloat = Float.parseFloat(cashCount);
			} catch (Exception e) {
			}
			float balance = resp.getBalance();
			Intent intent = new Intent();
			intent.putExtra("result", balance);
			intent.putExtra("freeze_amount", Utils.floatAddFloat(getCurrentUser().getBlockedMoney(), countFloat));
			setResult(RESULT_OK, intent);
			ToastMaster.shortToast(result.getMessage());
			finish();
		}
	}

	@Override
	public void onRequestFailed(ApiRequest request, HttpError error) {
		super.onRequestFailed(request, error);
		// Only errors the server responded with are shown; any other error handling is left to
		// super.
		if (error.isServerRespondedError() && request.getMethod() == "jzy004") {
			ToastMaster.longToast(error.getCauseMessage());
		}
		if (error.isServerRespondedError() && request.getMethod() == "jzy041") {
			ToastMaster.longToast(error.getCauseMessage());
		}
	}

	private void startCountDown() {
		// ticks once per second until maxWaitSeconds runs out
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// At zero the text resets, clicks come back and the counter is restored. Otherwise
				// the remaining seconds are shown and the next tick is posted, unless the activity
				// is finishing.
				if (maxWaitSeconds == 0) {
					getValidateTv.setText("重新获取");
					getValidateLay.setClickable(true);
					maxWaitSeconds = MAX_WAITE_TIME;
				} else {
					getValidateTv.setText(String.valueOf(maxWaitSeconds) + "秒");
					if (!isFinishing()) {
						startCountDown();
					}
				}
				maxWaitSeconds--;
			}
		}, 1000);
	}

	private void changeTakeCashButtonStatus() {
		// Each empty field gets its hint set again.
		if (takeCashCountEt.getText().length() < 1) {
			takeCashCountEt.setHint(R.string.input_cash_count);
		}
		if (zfbAmountEt.getText().length() < 1) {
			zfbAmountEt.setHint(R.string.input_zfb_account);
		}
		if (verificationCodeEt.getText().length() < 1) {
			verificationCodeEt.setHint(R.string.input_verification_code);
		}
		if (trueName.getText().length() < 1) {
			trueName.setHint(R.string.input_true_name);
		}

		// Enabled only when none of the four fields is empty and at least 50 is available, e.g.
		// balance 80 with 40 blocked leaves 40 and keeps it disabled.
		if (!Utils.hasEmpty(takeCashCountEt, zfbAmountEt, verificationCodeEt, trueName)
				&& !(Utils.floatSubFloat(User.get().getBalance(), User.get().getBlockedMoney()) < 50f)) {
			takeCashBtn.setEnabled(true);
		} else {
			takeCashBtn.setEnabled(false);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Hides the keyboard tied to the code field after the default back handling.
		ViewUtils.hideSoftInputFromWindow(this, verificationCodeEt);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN the keyboard is hidden when the touch falls outside the focused field,
		// and then normal dispatch runs. Other actions go to the window first and to onTouchEvent
		// if the window does not consume them.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v != null && isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Compares the touch point with the view's rectangle in window coordinates, with exclusive
	 * bounds. It returns true only for an EditText touched outside that rectangle; a point on an
	 * edge counts as outside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
}
