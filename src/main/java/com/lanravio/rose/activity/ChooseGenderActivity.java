/*
 * Shows two gender options, lets the user pick one, and sends the choice as a "jzy005" request
 * through asynRequest. When the "jzy005" response arrives, doStuffWithResult stores the gender and
 * a completed-profile flag on User, marks the app as first started, optionally opens MainActivity
 * and closes the screen. The "launch_home" extra written by launch and read in handleIntent
 * decides whether MainActivity is opened. The back button never closes the screen, so the user has
 * to submit a gender to leave.
 */
package com.lanravio.rose.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.utils.ViewUtils;
import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.api.request.ComplateProfileRequest;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

public class ChooseGenderActivity extends NetworkActivity {

	private ViewGroup genderFemale;
	private ViewGroup genderMale;
	private Button complateBtn;
	/**
	 * GENDER_NULL means nothing chosen yet; both checkComplateBtnEnable and the submit branch
	 * compare against it.
	 */
	private int gender = User.GENDER_NULL;
	private boolean launchHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_gender);
		setTitle(R.string.choose_gender);
		// The left action-bar view is hidden, and together with onBackPressed this leaves
		// submitting as the way out.
		getSupportedActionBar().getLeftView().setVisibility(View.GONE);
		handleIntent();
		initUI();
	}

	private void handleIntent() {
		launchHome = getIntent().getBooleanExtra("launch_home", false);
	}

	private void initUI() {
		genderFemale = (ViewGroup) findViewById(R.id.gender_female);
		genderMale = (ViewGroup) findViewById(R.id.gender_male);
		genderFemale.setOnClickListener(this);
		genderMale.setOnClickListener(this);

		complateBtn = (Button) findViewById(R.id.complate);
		complateBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each tap clears the other option before selecting its own, so at most one group shows as
		// selected and gender follows the last tap.
		if (v.getId() == R.id.gender_female) {
			clearSelected(genderMale);
			setSelected(genderFemale);
			gender = User.FEMALE;
			checkComplateBtnEnable();
		} else if (v.getId() == R.id.gender_male) {
			clearSelected(genderFemale);
			setSelected(genderMale);
			gender = User.MALE;
			checkComplateBtnEnable();
		} else if (v.getId() == R.id.complate) {
			// A submit with no gender picked sends nothing.
			if (gender == User.GENDER_NULL) {
				return;
			}
			ComplateProfileRequest body = new ComplateProfileRequest();
			body.setGender(gender);
			Request request = new Request(RequestHeader.create("jzy005"), body);
			asynRequest(request);
		}
	}

	private void checkComplateBtnEnable() {
		// Only ever enables the button; once a gender is chosen it cannot return to GENDER_NULL,
		// so no disable path is needed.
		if (gender != User.GENDER_NULL) {
			complateBtn.setEnabled(true);
		}
	}

	private void setSelected(ViewGroup vg) {
		vg.setSelected(true);
		// Children are flagged too, so selector drawables on the inner views change state with
		// their container.
		for (int i = 0; i < vg.getChildCount(); i++) {
			vg.getChildAt(i).setSelected(true);
		}
	}

	private void clearSelected(ViewGroup vg) {
		vg.setSelected(false);
		for (int i = 0; i < vg.getChildCount(); i++) {
			vg.getChildAt(i).setSelected(false);
		}
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
		super.doStuffWithResult(request, result);
		if ("jzy005".equals(request.getMethod())) {
			// Stores the gender field as it is when the response arrives, which is the last tapped
			// option even if it changed after sending.
			User.get().storeGender(gender);
			User.get().storeComplatedProfile(true);
			if(launchHome){
				MainActivity.launch(this);
			}
			User.get().markAppFirstStarted();
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// A fast repeated back press is ignored; otherwise a toast asks for a gender, and super is
		// never called, so back never closes the screen.
		if(ViewUtils.isFastDoubleClick()){
			return;
		}
		ToastMaster.longToast("请选择你的性别哦");
	}

	public static void launch(Context context, boolean launchHome) {
		Intent intent = new Intent(context, ChooseGenderActivity.class);
		intent.putExtra("launch_home", launchHome);
		context.startActivity(intent);
	}

}
