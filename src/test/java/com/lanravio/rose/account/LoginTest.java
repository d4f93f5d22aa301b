/*
 * Tests the login screen against the test server. A wrong password keeps the visitor and shows the
 * server's message, while the right one stores the profile and opens home. An incomplete profile
 * goes through the gender screen first, a reset password replaces the old one, and the conflict
 * screen sends the user back to login.
 */
package com.lanravio.rose.account;

import android.content.Intent;

import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.ChooseGenderActivity;
import com.lanravio.rose.activity.ConflectActivity;
import com.lanravio.rose.activity.FindPasswordActivity;
import com.lanravio.rose.activity.LoginActivity;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AccountTestCase {

	@Test
	public void loginStoresProfileAndWrongPasswordShowsServerMessage() {
		Store.UserRecord u = account(newPhone(), "secret1", 1);
		u.nickName = "小玫";
		// The account's password is secret1, so this first try must be refused.
		LoginActivity login = logIn(u.phone, "secret2", true);
		waitFor("refusal", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertTrue(User.get().isVisitor());

		type(login, R.id.password, "secret1");
		tap(login, R.id.user_login);
		waitFor("login", login::isFinishing);
		assertEquals(u.id, User.get().getId());
		assertEquals("小玫", User.get().getNickname());
		assertEquals(u.phone, User.get().getPhoneNumber());
		assertTrue(User.get().isValidated());
		assertTrue(User.get().isComplatedProfile());
		// logIn was asked to launch home, so MainActivity must be the next screen started.
		started(MainActivity.class);
	}

	@Test
	public void incompleteProfileChoosesGenderThenOpensHome() {
		// An isUpdate of 0 marks the profile as incomplete, which sends the login to the gender
		// screen instead of home.
		Store.UserRecord u = account(newPhone(), "secret1", 0);
		LoginActivity login = logIn(u.phone, "secret1", true);
		waitFor("login", login::isFinishing);
		Intent choose = started(ChooseGenderActivity.class);
		assertTrue(choose.getBooleanExtra("launch_home", false));

		ChooseGenderActivity gender = open(ChooseGenderActivity.class, choose);
		tap(gender, R.id.gender_female);
		tap(gender, R.id.complate);
		waitFor("gender", gender::isFinishing);
		// The server updates the store record in place: female is 0, and isUpdate becomes 1 once
		// the profile is complete.
		assertEquals(0, u.gender);
		assertEquals(1, u.isUpdate);
		assertTrue(User.get().isFemale());
		assertTrue(User.get().isComplatedProfile());
		started(MainActivity.class);
	}

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() {
		Store.UserRecord u = account(newPhone(), "secret1", 1);
		// The login screen is opened directly and stays open during the reset, so the same screen
		// is used for both logins below.
		LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
		tap(login, R.id.find_password_label);
		FindPasswordActivity find = open(FindPasswordActivity.class, started(FindPasswordActivity.class));
		type(find, R.id.phome_num, u.phone);
		tap(find, R.id.validate_code_btn);
		waitFor("code", () -> server.lastCode(u.phone, 2) != null);
		type(find, R.id.validate_code, server.lastCode(u.phone, 2));
		type(find, R.id.new_password, "newpass1");
		tap(find, R.id.find_password_btn);
		waitFor("reset", find::isFinishing);
		assertEquals(app().getString(R.string.find_psw_success), ShadowToast.getTextOfLatestToast());
		// The server keeps the MD5 of the password, so the new password is compared in that form.
		assertEquals(Utils.md5("newpass1"), u.password);

		type(login, R.id.phome_num, u.phone);
		type(login, R.id.password, "secret1");
		tap(login, R.id.user_login);
		waitFor("refusal", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.password, "newpass1");
		tap(login, R.id.user_login);
		waitFor("login", login::isFinishing);
		assertEquals(u.id, User.get().getId());
	}

	@Test
	public void conflictScreenClosesScreensAndOpensLoginHome() {
		MainActivity main = open(MainActivity.class, new Intent(app(), MainActivity.class));
		ConflectActivity conflict = open(ConflectActivity.class, new Intent(app(), ConflectActivity.class));
		assertTrue(shownTexts(conflict.getWindow().getDecorView()).contains("您的帐号已登录其他设备，请注意密码保护。"));
		tap(conflict, R.id.confirm);
		// Both screens close and login starts with launch_home set, so logging in again leads back
		// to home.
		assertTrue(main.isFinishing());
		assertTrue(conflict.isFinishing());
		assertTrue(started(LoginActivity.class).getBooleanExtra("launch_home", false));
	}
}
