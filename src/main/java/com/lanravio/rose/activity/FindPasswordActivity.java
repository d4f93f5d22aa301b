/*
 * Lets a user reset a forgotten password with a phone number, a validation code and a new
 * password. Every edit in the three fields re-runs afterTextChanged, which enables the submit
 * button only when none of them is empty. Tapping it checks the input, then sends a "jzy017"
 * request carrying the MD5 digest of the new password; the result handlers show a success toast
 * and close the screen, or show the server's message. The base class gets the validation-code
 * button id, a type value and the trimmed phone number through the three overridden getters.
 */
package com.lanravio.rose.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.android.volley.HttpError;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.R;
import com.lanravio.rose.api.request.FindPasswordRequest;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.utils.ViewUtils;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

public class FindPasswordActivity extends ValidateActivity implements TextWatcher{
	private EditText phoneNumView, validateCodeView, newPasswordView;
	private RippleButton findPasswordBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		setTitle("找回密码");
		initUI();
	}
	
	
	private void initUI(){
		phoneNumView = (EditText) findViewById(R.id.phome_num);
		validateCodeView = (EditText) findViewById(R.id.validate_code);
		newPasswordView = (EditText) findViewById(R.id.new_password);
		findPasswordBtn =  (RippleButton) findViewById(R.id.find_password_btn);  			
		phoneNumView.addTextChangedListener(this);
		validateCodeView.addTextChangedListener(this);
		newPasswordView.addTextChangedListener(this);
		findPasswordBtn.setOnRippleCompleteListener(this);
	}
	
	
	@Override
	protected int getValidateCodeButtonId() {
		return R.id.validate_code_btn;
	}


	/**
	 * Returns the constant 2 for the base class to use with the validation code on this screen.
	 */
	@Override
	protected int getValidateCodeType() {
		return 2;
	}

	@Override
	protected String getPhoneNumber() {
		return phoneNumView.getText().toString().trim();
	}

	@Override
	public void onComplete(View v) {
		// Clicks go to the base class first, so buttons it listens for still reach it before this
		// screen checks for its own submit button.
		super.onComplete(v);
		
		if(v.getId() == findPasswordBtn.getId()){
			// Unlike getPhoneNumber, this value is not trimmed, so it is checked and sent exactly
			// as typed.
			String name = phoneNumView.getText().toString();
			// Both checks must pass before the code is examined, and each is inherited; a wrong
			// code only shows a toast and sends nothing.
			if(validateName(name) && validatePassword(newPasswordView.getText().toString())){
				if(!validateCode(validateCodeView.getText().toString().trim())){
					ToastMaster.longToast(R.string.enter_right_validate_code);
				}
				else{
					FindPasswordRequest findPassword = new FindPasswordRequest();
					// Only the MD5 digest of the new password leaves the device; the code is
					// trimmed for the check above but sent as typed.
					findPassword.setNew_pass(Utils.md5(newPasswordView.getText().toString()));
					findPassword.setPhone_number(name);
					findPassword.setValid_code(validateCodeView.getText().toString());
					Request request = new Request(RequestHeader.create("jzy017"), findPassword);
					asynRequest(request);
				}
			}
	    
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
		super.doStuffWithResult(request, result);
		if(request.getMethod() == "jzy017"){
			ToastMaster.popToast(this, R.string.find_psw_success);	
			finish();
		}
	}

	@Override
	public void onRequestFailed(ApiRequest request, HttpError error) {
		// The base class handles the failure first; a toast is shown only when the error is one
		// the server answered with.
		super.onRequestFailed(request, error);
		if(request.getMethod() == "jzy017"){
			if(error.isServerRespondedError()){
				ToastMaster.shortToast(error.getCauseMessage());
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Empty-field state is checked across all three fields on every edit, because this
		// activity listens to each of them.
		if(Utils.hasEmpty(phoneNumView, newPasswordView,validateCodeView)){
			findPasswordBtn.setEnabled(false);
		}else {
			findPasswordBtn.setEnabled(true);
		}
	}
	
	public static void launch(Context context){
		Intent intent = new Intent(context, FindPasswordActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewUtils.hideSoftInputFromWindow(this, phoneNumView);
		ViewUtils.hideSoftInputFromWindow(this, newPasswordView);
		ViewUtils.hideSoftInputFromWindow(this, validateCodeView);
	}
	
	
}
