/*
 * Registers a new account from a phone number, a password and a verification code, and supplies
 * ValidateActivity with the code button id, phone number and code type through overridden hooks.
 * Text and checkbox listeners keep the register button enabled only while all three fields are
 * filled and the agreement box is checked. A completed tap revalidates the form, shows a loading
 * dialog and sends a jzy001 request. On success the reply and the form values are stored on User,
 * the result is set to OK, and the screen finishes, after an XMPP login when a client and a user
 * id exist; a failed request only closes the dialog.
 */
package com.lanravio.rose.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.HttpError;
import com.lanravio.framework.utils.Logger;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.LoadingDialog;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.User;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.request.UserRegisterRequest;
import com.lanravio.rose.api.response.RegisterResultResponse;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.utils.ViewUtils;
import com.lanravio.rose.xmpp.XmppClient;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.jivesoftware.smack.packet.Packet;

public class RegisterActivity extends ValidateActivity
        implements TextWatcher, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {

    private EditText phoneNumView, passwordView, validateCodeView;
    private RippleButton registerButton;

    private CheckBox agreeCheckBox;
    private TextView protocolTv;

    /**
     * Shown while the registration request and the XMPP login run, and closed through
     * dismissLoadingView.
     */
    private LoadingDialog loginLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        setTitle(R.string.register);
        initLoadingDailog();
        initUI();
    }

    private void initUI() {
        phoneNumView = (EditText) findViewById(R.id.register_username);
        passwordView = (EditText) findViewById(R.id.register_password);
        agreeCheckBox = (CheckBox) findViewById(R.id.checkBox_agree);
        registerButton = (RippleButton) findViewById(R.id.register_btn);
        validateCodeView = (EditText) findViewById(R.id.register_validate_code);
        protocolTv = (TextView) findViewById(R.id.protocol);

        // setFlags replaces all existing paint flags, so anti-aliasing is turned back on right
        // after.
        protocolTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        protocolTv.getPaint().setAntiAlias(true);

        registerButton.setOnRippleCompleteListener(this);
        phoneNumView.setOnFocusChangeListener(this);
        passwordView.setOnFocusChangeListener(this);
        protocolTv.setOnClickListener(this);
        agreeCheckBox.setOnCheckedChangeListener(this);

        // All three fields, plus the checkbox listener below, feed changeRegisterButtonStatus, so
        // the button state follows every edit.
        phoneNumView.addTextChangedListener(this);
        passwordView.addTextChangedListener(this);
        validateCodeView.addTextChangedListener(this);

    }

    private void initLoadingDailog() {
        // The dialog is only created once, and tapping outside does not close it while the request
        // runs.
        if (loginLoadingDialog == null) {
            loginLoadingDialog = new LoadingDialog(this);
            loginLoadingDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    protected int getValidateCodeButtonId() {
        return R.id.register_validate_code_btn;
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first; here only the protocol text is acted on, which opens the
        // terms page in the in-app browser.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.protocol:
                SimpleBrowserActivity.launch(this,
                        "http://terms.example:8080/redRose/zcxy.html", "使用条款");
                break;

            default:
                break;
        }
    }

    @Override
    public void onComplete(View v) {
        // Each check returns early on failure; of the checks made here, only the code check and
        // the agreement check show a toast.
        super.onComplete(v);
        switch (v.getId()) {
            case R.id.register_btn:
                String validateCode;
                String pass;
                String phoneNum = phoneNumView.getText().toString();
                if (!validateName(phoneNum)) {
                    return;
                }

                pass = passwordView.getText().toString();

                if (!validatePassword(pass)) {
                    return;
                }

                // The code is trimmed before checking and again before sending, while the phone
                // number and password are used as typed.
                if (!validateCode(
                        validateCodeView.getText().toString().trim())) {
                    ToastMaster.longToast(
                            R.string.enter_right_validate_code);
                    return;
                }

                if (!agreeCheckBox.isChecked()) {
                    ToastMaster.popToast(this,
                            "请阅读并同意用户协议.");
                    return;
                }

                if (agreeCheckBox.isChecked()) {

                    loginLoadingDialog.show();
                    validateCode = validateCodeView.getText().toString()
                            .trim();

                    pass = passwordView.getText().toString();

                    UserRegisterRequest urr = new UserRegisterRequest();
                    // Only the MD5 of the password is sent; the same hash later becomes the stored
                    // XMPP password.
                    urr.setPassword(Utils.md5(pass));
                    urr.setReg_num(phoneNum);
                    urr.setReg_type(0);
                    urr.setValid_code(validateCode);

                    Request req = new Request(
                            RequestHeader.create("jzy001"), urr);

                    asynRequest(false, req);
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Losing focus on the password field runs validatePassword and ignores its result; focus
        // changes on the phone field do nothing here.
        if (!hasFocus && v.getId() == R.id.register_password) {
            validatePassword(passwordView.getText().toString());
        }
    }

    @Override
    public void doStuffWithResult(ApiRequest request,
                                  ApiResponse<?> result) {
        super.doStuffWithResult(request, result);

        if (request.getMethod() == "jzy001") {
            RegisterResultResponse rsp = (RegisterResultResponse) result.getData();

            String userId = rsp.getUser_id();

            ToastMaster.popToast(this, R.string.register_success);

            // The phone number and password are read again from the fields, so the values stored
            // here come from the fields as they are when the reply arrives.
            User.get().storePhoneNumber(phoneNumView.getText().toString());

            User.get().storeLoginType(0);
            User.get().storeRegisterType(0);
            User.get().storeNickname(rsp.getNick_name());

            User.get().storeId(userId);
            User.get().storeXmppPassword(Utils.md5(passwordView.getText().toString()));
            // Called once after all values are stored, so observers see the complete set.
            User.get().notifyChange();

            XmppClient xmppClient = RoseApplication.getInstance()
                    .getXmppClient();

            // The OK result is set before the login, so it holds whether the login later succeeds
            // or fails.
            setResult(Activity.RESULT_OK);

            // Both login callbacks and the branch without a client or id each dismiss the dialog
            // and finish the screen.
            if (xmppClient != null && User.get().getId() != null) {
                xmppClient.login(User.get().getId(),
                        User.get().getXmppPassword(),
                        new XmppClient.XmppTaskHandler<Packet>() {

                            @Override
                            public void onTaskSuccessed(
                                    Packet result) {

                                dismissLoadingView();
                                finish();

                            }

                            @Override
                            public void onTaskFailed(Exception e) {
                                Logger.e(e.getMessage());

                                dismissLoadingView();
                                finish();
                            }
                        });
            } else {
                dismissLoadingView();
                finish();
            }
        }
    }

    @Override
    public void onRequestFailed(ApiRequest request,
            HttpError error) {
        super.onRequestFailed(request, error);

        if (request.getMethod() == "jzy001") {
            dismissLoadingView();
            if (error.isServerRespondedError()) {

                ToastMaster.popToast(this, error.getCauseMessage());
            }
        }
    }

    /**
     * The caller receives RESULT_OK in onActivityResult after a successful registration reply.
     */
    public static void launchForResult(Activity c, int requestCode) {
        Intent i = new Intent(c, RegisterActivity.class);

        c.startActivityForResult(i, requestCode);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
            int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start,
            int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        changeRegisterButtonStatus();
    }

    private void changeRegisterButtonStatus() {
        // Enabled only when Utils.hasEmpty reports none of the three fields empty and the
        // agreement box is checked; e.g. filling every field with the box unchecked leaves the
        // button disabled.
        if (!Utils.hasEmpty(phoneNumView,
                passwordView, validateCodeView) && agreeCheckBox.isChecked()) {
            registerButton.setEnabled(true);
        } else {
            registerButton.setEnabled(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        changeRegisterButtonStatus();
    }

    @Override
    protected String getPhoneNumber() {
        return phoneNumView.getText().toString().trim();
    }

    @Override
    protected int getValidateCodeType() {

        return 1;
    }

    private void dismissLoadingView() {
        // The isShowing check lets every path, including onDestroy, call this whether or not the
        // dialog is open.
        if (loginLoadingDialog != null && loginLoadingDialog.isShowing()) {
            loginLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closing the dialog while the window still exists avoids a leaked-window error; the
        // keyboard is then hidden for each of the three fields.
        dismissLoadingView();

        ViewUtils.hideSoftInputFromWindow(this, phoneNumView);
        ViewUtils.hideSoftInputFromWindow(this, passwordView);
        ViewUtils.hideSoftInputFromWindow(this, validateCodeView);
    }

}
