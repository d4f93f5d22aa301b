/*
 * Single-line text editor started for a result. launchForResult picks a length cap from the
 * request code and passes title, hint and initial text as extras. Pressing the complete button
 * returns the edited text under "result". The cap lives in static flags that are set before the
 * activity starts. afterTextChanged disables the button while the text is over the cap.
 */
package com.lanravio.rose.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanravio.framework.activity.ActionBarActivity;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.utils.ViewUtils;
import com.lanravio.rose.R;

public class EditAcivity extends ActionBarActivity implements View.OnClickListener,TextWatcher{
	private EditText contentView;
	private Button compateBtn;
	/**
	 * Static and set only by launchForResult, so the most recent launch decides the cap for any
	 * instance; they are not restored from the intent.
	 */
	private static boolean isEditNickName,isEditSign,isProfessional;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		contentView = (EditText) findViewById(R.id.edit_content);
		compateBtn = (Button) findViewById(R.id.complate);
		compateBtn.setOnClickListener(this);
		int title = getIntent().getIntExtra("title", 0);
		if(title!=0)
			setTitle(title);
		String content = getIntent().getStringExtra("content");
		int hintContent = getIntent().getIntExtra("hint_content", 0);
		// The hint is used only when no initial text is given and a hint id is nonzero; otherwise
		// the text is set, possibly to null, and the cursor moves to its end.
		if(TextUtils.isEmpty(content)&&hintContent!=0){
			contentView.setHint(hintContent);
		}else{
			contentView.setText(content);
			contentView.setSelection(contentView.length());
		}
		// The watcher is added after the initial text, so a prefilled value is not checked, and
		// the button stays enabled until the first edit.
		contentView.addTextChangedListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.complate){
			Intent data = new Intent();
			// Returns the current text as is, including an empty string, in the result's "result"
			// extra.
			data.putExtra("result", contentView.getText().toString());
			setResult(RESULT_OK, data);
			finish();
		}
	}
	/**
	 * Request code EDIT_NICKNAME caps the text at 20 characters, EDIT_SIGN at 30 and
	 * EDIT_PROFESSION at 10. Any other code imposes no limit. content carries the initial text itself.
	 */
	public static void launchForResult(Activity context, int requestCode,int titleResId,int hintResId,String content) {
		if(ProfileActivity.EDIT_NICKNAME == requestCode){
			isEditNickName = true;
		}else{
			isEditNickName = false;
		}
		if(ProfileActivity.EDIT_SIGN == requestCode){
			isEditSign = true;
		}else{
			isEditSign = false;
		}
		if(ProfileActivity.EDIT_PROFESSION == requestCode){
			isProfessional = true;
		}else{
			isProfessional = false;
		}
		Intent intent = new Intent(context, EditAcivity.class);
		intent.putExtra("title", titleResId);
		intent.putExtra("hint_content",hintResId);
		intent.putExtra("content", content);
		context.startActivityForResult(intent, requestCode);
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
		// When isFastDoubleClick reports true, this edit is not checked and the button keeps its
		// previous enabled state.
		if (ViewUtils.isFastDoubleClick()) {
			return;
		}
		// For example, a 21-character nickname shows the toast and disables the button; deleting
		// one character brings it back to 20 and enables it again.
		if(isEditNickName){
			if(contentView.getText().toString().length()>20){
				ToastMaster.shortToast("昵称长度不能超过20个字符");
				compateBtn.setEnabled(false);
			}else{
				compateBtn.setEnabled(true);
			}
		}else if(isEditSign){
			if(contentView.getText().toString().length()>30){
				ToastMaster.shortToast("签名长度不能超过30个字符");
				compateBtn.setEnabled(false);
			}else{
				compateBtn.setEnabled(true);
			}
		}else if(isProfessional){
			if(contentView.getText().toString().length()>10){
				ToastMaster.shortToast("职业文字长度不能超过10个字符");
				compateBtn.setEnabled(false);
			}else{
				compateBtn.setEnabled(true);
			}
		}else{
			compateBtn.setEnabled(true);
		}
	}
}
