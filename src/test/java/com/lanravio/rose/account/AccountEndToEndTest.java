/*
 * Runs one account through its whole life by driving the real screens against the test server:
 * registration with a texted code, gender choice, logging out and back in, and a password reset.
 * Each screen is opened from the intent the previous screen started, and results between screens
 * are handed over by hand. The Me tab's view is kept in a field so that the helpers can tap its
 * entries and read what it shows.
 */
package com.lanravio.rose.account;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.ChooseGenderActivity;
import com.lanravio.rose.activity.FindPasswordActivity;
import com.lanravio.rose.activity.LoginActivity;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** End to end: a visitor registers, chooses a gender, logs out, logs back in, resets the password and logs in with it. */
public class AccountEndToEndTest extends AccountTestCase {
	/**
	 * The Me tab's root view, which the test sets once it has opened the tab; every helper below
	 * needs it.
	 */
	private View me;

	private LoginActivity loginScreen() {
		tap(me, R.id.login_btn);
		return open(LoginActivity.class, started(LoginActivity.class));
	}

	private void logInOn(LoginActivity login, String phone, String password) {
		type(login, R.id.phome_num, phone);
		type(login, R.id.password, password);
		tap(login, R.id.user_login);
		waitFor("login", login::isFinishing);
	}

	private void logOut() {
		// The old id is kept so that the wait below can tell the new visitor account the app gets
		// apart from the account that just left.
		String id = User.get().getId();
		tap(me, R.id.logout_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitFor("visitor", () -> User.get().isVisitor() && User.get().getId() != null && !User.get().getId().equals(id));
		assertEquals(View.VISIBLE, me.findViewById(R.id.visitor_lay).getVisibility());
	}

	@Test
	public void newUserFromMainActivity() throws Exception {
		String phone = newPhone();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main, R.id.tab_me);
		settle(100);
		me = main.findViewById(R.id.refresh_lay);

		LoginActivity login = loginScreen();
		tap(login, R.id.register_label);
		Intent registerIntent = started(RegisterActivity.class);
		RegisterActivity register = open(RegisterActivity.class, registerIntent);
		type(register, R.id.register_username, phone);
		tap(register, R.id.register_validate_code_btn);
		// Kind 1 is the code the registration screen asks for; the password reset below waits for
		// kind 2.
		waitFor("code", () -> server.lastCode(phone, 1) != null);
		type(register, R.id.register_validate_code, server.lastCode(phone, 1));
		type(register, R.id.register_password, "secret1");
		((CheckBox) register.findViewById(R.id.checkBox_agree)).setChecked(true);
		tap(register, R.id.register_btn);
		waitFor("registered", register::isFinishing);
		// Robolectric does not deliver activity results, so the register screen's result code is
		// handed to the login screen, which then starts the gender screen.
		shadowOf(login).receiveResult(registerIntent, shadowOf(register).getResultCode(), null);

		ChooseGenderActivity gender = open(ChooseGenderActivity.class, started(ChooseGenderActivity.class));
		tap(gender, R.id.gender_male);
		tap(gender, R.id.complate);
		waitFor("gender", gender::isFinishing);
		String id = server.userByPhone(phone).id;
		assertEquals(1, server.user(id).gender);
		String nick = User.get().getNickname();
		assertTrue(shownTexts(me.getRootView()).contains(nick));

		logOut();
		logInOn(loginScreen(), phone, "secret1");
		assertEquals(id, User.get().getId());
		assertTrue(shownTexts(me.getRootView()).contains(nick));

		logOut();
		login = loginScreen();
		tap(login, R.id.find_password_label);
		FindPasswordActivity find = open(FindPasswordActivity.class, started(FindPasswordActivity.class));
		// Registration already sent a code in this test, so the 60 second gap between two codes is
		// cleared before asking for another.
		cooldownPassed();
		type(find, R.id.phome_num, phone);
		tap(find, R.id.validate_code_btn);
		waitFor("code", () -> server.lastCode(phone, 2) != null);
		type(find, R.id.validate_code, server.lastCode(phone, 2));
		type(find, R.id.new_password, "newpass1");
		tap(find, R.id.find_password_btn);
		waitFor("reset", find::isFinishing);
		logInOn(login, phone, "newpass1");
		assertEquals(id, User.get().getId());
		assertTrue(shownTexts(me.getRootView()).contains(nick));
	}
}
