/*
 * Drives the registration screen against the test server held in server. One test feeds a bad
 * phone, password and code in turn and checks the toast each raises when register is tapped. It
 * then checks that an unticked terms box disables registering and that the terms link opens the
 * in-app browser. The other test walks the whole flow from the log-in screen: request a code, read
 * it back from the server's log, register, and check that the visitor account is upgraded in place
 * and that log-in then hands over to gender choice.
 */
package com.lanravio.rose.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.ChooseGenderActivity;
import com.lanravio.rose.activity.LoginActivity;
import com.lanravio.rose.activity.RegisterActivity;
import com.lanravio.rose.activity.SimpleBrowserActivity;
import com.lanravio.rose.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AccountTestCase {

	/**
	 * Each call opens a fresh log-in screen and starts registration from it for a result, so every
	 * case begins with empty fields and carries no state from the case before.
	 */
	private RegisterActivity fill(String phone, String password, String code, boolean agree) {
		RegisterActivity.launchForResult(open(LoginActivity.class, new Intent(app(), LoginActivity.class)), 4607);
		RegisterActivity register = open(RegisterActivity.class, started(RegisterActivity.class));
		type(register, R.id.register_username, phone);
		type(register, R.id.register_password, password);
		type(register, R.id.register_validate_code, code);
		((CheckBox) register.findViewById(R.id.checkBox_agree)).setChecked(agree);
		return register;
	}

	/**
	 * Passes only if the latest toast after tapping register is exactly the given string resource;
	 * a case that raises no toast fails on the comparison.
	 */
	private void refused(RegisterActivity register, int message) {
		tap(register, R.id.register_btn);
		assertEquals(app().getString(message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerChecksPhonePasswordCodeAndTerms() {
		String phone = newPhone();
		// Each case spoils one field and keeps the other three as in the valid case, so the toast
		// must name exactly that field; swapping the first digit for 2 keeps the number's length.
		refused(fill("2" + phone.substring(1), "secret1", "1234", true), R.string.enter_right_phone_num);
		refused(fill(phone, "12345", "1234", true), R.string.incorrect_passowrd_length);
		refused(fill(phone, "secret1", "123", true), R.string.enter_right_validate_code);
		RegisterActivity unchecked = fill(phone, "secret1", "1234", false);
		// With terms unticked the button is disabled rather than refusing with a toast, and after
		// settling the server still has no user for the phone.
		assertFalse(unchecked.findViewById(R.id.register_btn).isEnabled());
		settle(300);
		assertNull(server.userByPhone(phone));

		tap(unchecked, R.id.protocol);
		Intent terms = started(SimpleBrowserActivity.class);
		assertEquals("使用条款", open(SimpleBrowserActivity.class, terms).getTitle());
		assertEquals("http://terms.example:8080/redRose/zcxy.html", terms.getStringExtra("url"));
	}

	@Test
	public void visitorRegistersWithLoggedCodeThenChoosesGender() {
		// Captured before registering: the record found by phone afterwards must carry this same
		// id, showing the visitor account itself became the registered one.
		String visitorId = User.get().getId();
		String phone = newPhone();
		LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
		tap(login, R.id.register_label);
		Intent registerIntent = started(RegisterActivity.class);
		RegisterActivity register = open(RegisterActivity.class, registerIntent);
		type(register, R.id.register_username, phone);
		tap(register, R.id.register_validate_code_btn);
		// Waits until the code the app requested shows up in the server's log for this phone, then
		// types that very code.
		waitFor("code", () -> server.lastCode(phone, 1) != null);
		type(register, R.id.register_password, "secret1");
		type(register, R.id.register_validate_code, server.lastCode(phone, 1));
		((CheckBox) register.findViewById(R.id.checkBox_agree)).setChecked(true);
		tap(register, R.id.register_btn);
		waitFor("registered", register::isFinishing);

		Store.UserRecord u = server.userByPhone(phone);
		assertEquals(visitorId, u.id);
		// The server stores the MD5 of the typed password, not the password itself.
		assertEquals(Utils.md5("secret1"), u.password);
		assertFalse(u.isVisitor());
		assertEquals(app().getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
		assertTrue(User.get().isValidated());
		assertEquals(phone, User.get().getPhoneNumber());

		// The register screen reports RESULT_OK; feeding that result back to the log-in screen
		// must finish it and start gender choice.
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		shadowOf(login).receiveResult(registerIntent, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
		started(ChooseGenderActivity.class);
	}
}
