/*
 * Tests of which account the app keeps online on the XMPP server. The app first logs in as a
 * visitor, then as a phone account after LoginActivity, and then as a new visitor after logging
 * out; at each switch the previous account must go offline. A visitor who registers a phone number
 * keeps the same id and can log in again later. A login elsewhere as the same user with resource
 * "rose" makes the app start ConflectActivity.
 */
package com.lanravio.rose.chat;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.ConflectActivity;
import com.lanravio.rose.activity.LoginActivity;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.activity.RegisterActivity;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.xmpp.XmppClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class XmppLoginTest extends ChatTestCase {

	@Test
	public void appLogsInAsVisitorThenAsLoggedInUserThenAsNewVisitor() {
		// No signIn here, so the app comes online as the visitor account it creates at start.
		MainActivity main = startMain(-1);
		String visitor = User.get().getId();
		assertTrue(server.user(visitor).isVisitor());

		Store.UserRecord u = account("阿紫", 0);
		// The phone and password are set under the store's lock; the password is stored as the MD5
		// of "abc123", the text typed into the login form.
		synchronized (server.getStore()) {
			u.phone = "13900" + u.id;
			u.password = Utils.md5("abc123");
		}
		LoginActivity.launch(main, false);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.phome_num)).setText(u.phone);
		((EditText) login.findViewById(R.id.password)).setText("abc123");
		login.findViewById(R.id.user_login).performClick();
		waitOnline(u.id);
		// Switching accounts also takes the visitor's connection offline.
		waitFor("visitor offline", () -> !server.getXmpp().isOnline(visitor));
		assertEquals(u.id, User.get().getId());

		// 退出登录: 新的游客帐号登录聊天服务器
		main.findViewById(R.id.tab_me).performClick();
		settle(100);
		// Logging out needs a confirmation in a dialog, and it leads to a new visitor id.
		main.findViewById(R.id.logout_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitFor("new visitor", () -> !u.id.equals(User.get().getId()));
		String newVisitor = User.get().getId();
		assertNotEquals(visitor, newVisitor);
		waitOnline(newVisitor);
		waitFor("account offline", () -> !server.getXmpp().isOnline(u.id));
	}

	@Test
	public void registeredVisitorLogsInAgainWithHisOwnPassword() {
		MainActivity main = startMain(-1);
		String id = User.get().getId();
		// The phone number is built from the visitor id so that it differs for each account.
		String phone = "13700" + id;
		RegisterActivity.launchForResult(main, 4607);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started(RegisterActivity.class))
				.setup().get();
		((EditText) register.findViewById(R.id.register_username)).setText(phone);
		register.findViewById(R.id.register_validate_code_btn).performClick();
		// Polls until the server has recorded a code for this phone, then types that code into the
		// form.
		waitFor("code", () -> server.lastCode(phone, 1) != null);
		((EditText) register.findViewById(R.id.register_password)).setText("secret1");
		((EditText) register.findViewById(R.id.register_validate_code)).setText(server.lastCode(phone, 1));
		((CheckBox) register.findViewById(R.id.checkBox_agree)).setChecked(true);
		register.findViewById(R.id.register_btn).performClick();
		// A successful registration finishes the register screen.
		waitFor("registered", register::isFinishing);

		// 下次连接聊天服务器(如重新启动)时用自己的密码登录
		XmppClient client = RoseApplication.getInstance().getXmppClient();
		client.loginOut();
		waitFor("offline", () -> !server.getXmpp().isOnline(id));
		// After an explicit logout, loginAutomatically must bring the same id back online.
		client.loginAutomatically();
		waitOnline(id);
	}

	@Test
	public void loginElsewhereWithSameResourceOpensConflict() throws Exception {
		Store.UserRecord me = account("小明", 1);
		signIn(me);
		startMain(-1);

		// This second login as me uses resource "rose", which is what pushes the app's session
		// aside.
		elsewhere(me.id, "rose");
		waitFor("conflict screen", () -> {
			// The start is only peeked at so that started() can still take the intent and check
			// its class.
			Intent next = shadowOf(app()).peekNextStartedActivity();
			return next != null && ConflectActivity.class.getName().equals(next.getComponent().getClassName());
		});
		ConflectActivity conflict = Robolectric.buildActivity(ConflectActivity.class, started(ConflectActivity.class))
				.setup().get();
		assertEquals("重新登录", ((TextView) conflict.findViewById(R.id.confirm)).getText().toString());
	}
}
