/*
 * Base activity for screens that check a phone number, a password and a four-character code, and
 * that let the user ask the server for a code. Pressing the button set up in onStart runs
 * getValidateCode. It checks the subclass's phone number and a 60-second throttle before sending
 * the request. A successful reply disables the button, starts a once-per-second countdown on the
 * main-thread handler and records the request time. Subclasses supply the phone number, the code
 * type and the button id.
 */
package com.lanravio.rose.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.android.volley.HttpError;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.R;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.request.VerificationCodeRequest;
import com.lanravio.rose.utils.Utils;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

public abstract class ValidateActivity extends RoseBackgroundActivity implements OnRippleCompleteListener{

	private static final int VALIDATE_CODE_LENGTH = 4;
	/**
	 * Static and bound to the main looper, so countdown ticks run on the UI thread, where the
	 * button text may be changed.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private RippleButton validateCodeButton;
	/**
	 * Time of the last successful code request, in seconds. It is static, so every subclass
	 * instance shares it. -1 means none has succeeded yet in this process.
	 */
	private static long lastGetValidateCodeTime = -1;

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to the foreground, so the button is looked up and given the
		// listener only once.
		if (validateCodeButton == null) {
			validateCodeButton = (RippleButton) findViewById(getValidateCodeButtonId());
			validateCodeButton.setOnRippleCompleteListener(this);
		}
	}

	@Override
	public void onComplete(View v) {
		if (v.getId() == getValidateCodeButton().getId()) {
			getValidateCode();
		}
	}

	private Button getValidateCodeButton() {
		return validateCodeButton;
	}

	protected boolean validateName(String name) {
		boolean valid = true;
		if (!Utils.isPhoneNum(name)) {
			ToastMaster.longToast(R.string.enter_right_phone_num);
			valid = false;
		}
		
		return valid;
	}
	
	protected abstract String getPhoneNumber();
	
	protected boolean validatePassword(String password) {
		boolean valid;
		if (!Utils.validatePassword(password)) {
			ToastMaster.longToast(R.string.incorrect_passowrd_length);
			valid = false;
		} else {
			valid = true;
		}
		
		return valid;
	}

	/**
	 * Only the length is checked: "1234" passes, while "123" and "12345" fail.
	 */
	protected boolean validateCode(String code) {
		return code.length() == VALIDATE_CODE_LENGTH;
	}
	
	protected abstract int getValidateCodeType();
	
	protected abstract int getValidateCodeButtonId();

	private void getValidateCode() {
		String phoneNum = getPhoneNumber();
		if (validateName(phoneNum)) {
			// A new request is allowed only more than 60 seconds after the last success. With the
			// last at 1000 s, a press at 1060 s is refused and one at 1061 s goes through.
			if (lastGetValidateCodeTime == -1 ||  System.currentTimeMillis()/1000 - lastGetValidateCodeTime > 60) {
				VerificationCodeRequest veri = new VerificationCodeRequest();
				veri.setPhone_number(phoneNum);
				veri.setType(getValidateCodeType());
				asynRequest(new Request(
						RequestHeader.create("jzy004"), veri));
			} else {
				ToastMaster.shortToast("请求验证码过于频繁，请稍后在试");
			}
			
		}
	}

	private int maxWaitSeconds = 60;

	private void startCountDown() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Each tick shows the current value and then decrements it, so the button shows 60
				// down to 1. The tick after 1 restores the retry text, re-enables clicking and
				// resets the counter to 60.
				if (maxWaitSeconds == 0) {
					getValidateCodeButton().setText("重新获取");
					getValidateCodeButton().setClickable(true);
					maxWaitSeconds = 60;
				} else {
					getValidateCodeButton().setText(
							String.valueOf(maxWaitSeconds) + "秒后重新获取");
					// The next tick is scheduled only while the activity is not finishing, which
					// ends the chain when the screen closes.
					if (!isFinishing())
						startCountDown();
					maxWaitSeconds--;
				} 
			}
		}, 1000);
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
		super.doStuffWithResult(request, result);
		if (request.getMethod() == "jzy004") {
			getValidateCodeButton().setClickable(false);
			startCountDown();
			// The throttle window starts only on a successful reply, so a failed request can be
			// retried at once.
			lastGetValidateCodeTime = System.currentTimeMillis()/1000;
			ToastMaster.shortToast(R.string.get_validate_code_success);
		}
	}

	@Override
	public void onRequestFailed(ApiRequest request, HttpError error) {
		super.onRequestFailed(request, error);
		if (error.isServerRespondedError() && request.getMethod() == "jzy004") {
			ToastMaster.longToast(error.getCauseMessage());
		}
	}
}
