/*
 * Phone-number and password sign-in screen. When the "launch_home" extra is set, onCreate
 * broadcasts a finish-all notice, close notices are no longer forwarded to the base class, and
 * Back kills the process instead of returning. The login button shows a loading dialog, validates
 * the input locally and sends "jzy002" with the MD5 of the password; the result stores the user
 * info and XMPP password, logs the XMPP client in if there is one, and every outcome ends in
 * onLoginFinish. onLoginFinish routes to gender choice or the main screen and finishes.
 * Registration is started for a result, and a successful one also leads to gender choice.
 */
package com.lanravio.rose.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.HttpError;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.LoadingDialog;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.User;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.request.UserLoginRequest;
import com.lanravio.rose.api.response.UserInfo;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.utils.ViewUtils;
import com.lanravio.rose.xmpp.XmppClient;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.jivesoftware.smack.packet.Packet;

public class LoginActivity extends RoseBackgroundActivity implements OnRippleCompleteListener, TextWatcher{
	private EditText phoneNumView, passwordView;
	
	private RippleButton loginBtn;
    
	private RippleButton register, findPassword;
	
	/**
	 * Request code that onActivityResult matches to tell a finished registration from other
	 * results.
	 */
	private static final int PHONE_REGISTER = 4607;
	private LoadingDialog loginLoadingDialog;
	
	private boolean launchHome;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitle(R.string.login);
		launchHome =  getIntent().getBooleanExtra("launch_home", false);
		// A finish-all notice with no data is sent before the UI is built.
		if(launchHome){
			RoseApplication.getInstance().notifyChange("com.lanravio.framework.finish_all_action", null);
		}
		initUI();
		initLoadingDailog();
		// Any existing XMPP session is logged out whenever this screen opens, so the next login
		// starts fresh.
		loginOutXmpp();
	}

	@Override
	public void onNotifyClosed(Object data) {
		// With launchHome set, close notices stop here, including the finish-all one this screen
		// sent in onCreate.
		if(!launchHome){
			super.onNotifyClosed(data);
		}
	}
	@Override
	public void onBackPressed() {
		ViewUtils.hideSoftInputFromWindow(this, phoneNumView);
		ViewUtils.hideSoftInputFromWindow(this, passwordView);
		if(!launchHome){
			super.onBackPressed();
		}else{
			// With launchHome set, Back ends the whole process rather than returning to a previous
			// screen.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	@SuppressLint("NewApi")
	private void initUI(){
		phoneNumView = (EditText)findViewById(R.id.phome_num);
		showSoftInputMethod();
		passwordView =  (EditText)findViewById(R.id.password);
		
		phoneNumView.addTextChangedListener(this);
		passwordView.addTextChangedListener(this);
		loginBtn =  (RippleButton)findViewById(R.id.user_login);
		register =  (RippleButton)findViewById(R.id.register_label);
		findPassword = (RippleButton) findViewById(R.id.find_password_label);
		loginBtn.setOnRippleCompleteListener(this);
		register.setOnRippleCompleteListener(this);
		findPassword.setOnRippleCompleteListener(this);
		// The stored phone number is pre-filled unless it is empty or the literal "0000".
		if(!TextUtils.isEmpty(User.get().getPhoneNumber()) && !User.get().getPhoneNumber().equals("0000")){
			phoneNumView.setText(User.get().getPhoneNumber());
		}
	}
	
	private void showSoftInputMethod(){
		// The keyboard request is posted to the field's queue, then delayed another 100 ms, before
		// the input method is asked to show it for the phone field.
		phoneNumView.post(new Runnable() {
			@Override
			public void run() {
				
				new Handler().postDelayed(new Runnable() {  
				    public void run() {  
				    	InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
				    	inputMethodManager.showSoftInput(phoneNumView, 0);  
				    }  
				    },100); 
			}
		});
	}
	
	
	private void initLoadingDailog(){
		// Created only once; a tap outside cannot dismiss it while a login is in progress.
		if(loginLoadingDialog == null){
			loginLoadingDialog = new LoadingDialog(this);
			loginLoadingDialog.setCanceledOnTouchOutside(false);
		}
	}
	
	@Override
	public void onComplete(View v) {
		int id = v.getId();
		if(id == R.id.register_label){
			RegisterActivity.launchForResult(LoginActivity.this, PHONE_REGISTER);	
		}else if(id == R.id.user_login){
			// The dialog is shown before validation, so each failed check must dismiss it before
			// returning.
			loginLoadingDialog.show();
			String phoneNum = phoneNumView.getText().toString();
			if(!validateName(phoneNum)){
				dismissLoadingView();
				return;
			}
			String password = passwordView.getText().toString();
			if(!validatePassword(password)){
				dismissLoadingView();
				return;
			}			
			RequestHeader header = RequestHeader.create("jzy002");
			UserLoginRequest req = new UserLoginRequest();
			req.setLogin_type(0);
			req.setLogin_num(phoneNum);
			req.setPassword(Utils.md5(password));
			Request request = new Request(header, req);
			asynRequest(false, request);
		}else if(id == R.id.find_password_label){
			FindPasswordActivity.launch(this);
		}
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
		super.doStuffWithResult(request, result);
		// Reads the password field again at response time, so the stored XMPP password is the MD5
		// of whatever the field holds then.
		if("jzy002".equals(request.getMethod()) || "???".equals(request.getMethod())){
			UserInfo response = (UserInfo)result.getData();
			User.get().storeFromUserInfo(response);
			User.get().storeXmppPassword(Utils.md5(passwordView.getText().toString()));
			final XmppClient client = RoseApplication.getInstance().getXmppClient();
			// onLoginFinish runs exactly once here: on XMPP success, on XMPP failure, or at once
			// when there is no client or no user id.
			if(client != null && User.get().getId() != null){
				client.login(User.get().getId(), User.get().getXmppPassword(), new XmppClient.XmppTaskHandler<Packet>(){
					@Override
					public void onTaskSuccessed(Packet result) {
						onLoginFinish();
					}
					@Override
					public void onTaskFailed(Exception exception) {
						onLoginFinish();
					}
				});
			}else{
				onLoginFinish();
			}
		}
	}

	public void onLoginFinish() {
		dismissLoadingView();
		// An incomplete profile always goes to gender choice; a complete one opens MainActivity
		// only with launchHome, otherwise the screen just finishes and returns to its caller.
		if(!User.get().isComplatedProfile()){
			ChooseGenderActivity.launch(this, launchHome);
		}else{
			if(launchHome){
				MainActivity.launch(this);
			}
		}
		finish();
	}
	
	@Override
	public void onRequestFailed(ApiRequest request, HttpError error) {
		super.onRequestFailed(request, error);
		// jzy001 failures show the error's message; jzy002 failures also dismiss the loading
		// dialog and show the cause message.
		if("jzy001".equals(request.getMethod())){
			ToastMaster.popToast(this, error.getMessage());
		}
		if("jzy002".equals(request.getMethod())){
			dismissLoadingView();
			ToastMaster.popToast(this, error.getCauseMessage());
		}
	}
	
	private void loginOutXmpp(){
		XmppClient xmppClient = RoseApplication.getInstance().getXmppClient();
		if(xmppClient != null){
			xmppClient.loginOut();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for PHONE_REGISTER counts; this screen finishes and then opens
		// gender choice with the same launchHome flag.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == PHONE_REGISTER){
				finish();
				ChooseGenderActivity.launch(this, launchHome);
			}
		}
	}



	/**
	 * An empty string shows enter_phone_num, and a non-empty one that Utils.isPhoneNum rejects
	 * shows enter_right_phone_num; both return false.
	 */
	private boolean validateName(String name) {
		if (name == null || name.length() == 0) {
			ToastMaster.longToast(R.string.enter_phone_num);
			return false;
		}
		if(!Utils.isPhoneNum(name)){
			ToastMaster.longToast(R.string.enter_right_phone_num);
			return false;
		}
		return true;
	}

	/**
	 * Only emptiness is checked here; any non-empty password passes to the server.
	 */
	private boolean validatePassword(String password) {
		if (password == null || password.length() == 0) {
			ToastMaster.longToast(R.string.enter_password);
			return false;
		}
		return true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The login button is enabled only while both fields hold text, checked after every edit
		// in either field.
		if(isEmpty(phoneNumView.getText().toString()) || isEmpty(passwordView.getText().toString())){
			loginBtn.setEnabled(false);
		}else{
			loginBtn.setEnabled(true);
		}
	}
	
	private boolean isEmpty(String text){
		return TextUtils.isEmpty(text);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed on destroy so it is not left showing over a finished activity.
		dismissLoadingView();
	}
	
	private void dismissLoadingView(){
		if(loginLoadingDialog != null &&  loginLoadingDialog.isShowing()){
			loginLoadingDialog.dismiss();
		}
	}
	
	/**
	 * Callers choose launchHome, which controls the finish-all notice, Back handling and where a
	 * completed login goes.
	 */
	public static void launch(Context context, boolean launchHome){
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("launch_home", launchHome);
		context.startActivity(intent);
	}
	
}
