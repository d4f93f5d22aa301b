/*
 * Checks the account made at start-up: the server and the local User both mark it as a visitor.
 * The me tab shows the visitor label and layout while hiding log-out and wallet, and its log-in
 * button opens the log-in screen with launch_home set to false.
 */
package com.lanravio.rose.account;

import android.view.View;

import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.LoginActivity;
import com.lanravio.rose.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VisitorAccountTest extends AccountTestCase {

	@Test
	public void startMakesVisitorAccountShownOnMeTab() {
		String id = User.get().getId();
		assertTrue(server.user(id).isVisitor());
		assertTrue(User.get().isVisitor());

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main, R.id.tab_me);
		settle(100);
		View me = main.findViewById(R.id.refresh_lay);
		assertTrue(shownTexts(me.getRootView()).contains("游客"));
		assertEquals(View.VISIBLE, me.findViewById(R.id.visitor_lay).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.logout_btn).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.wallet_layout).getVisibility());

		tap(me, R.id.login_btn);
		// The default passed is true, so a missing extra fails this check just as a true one does.
		assertFalse(started(LoginActivity.class).getBooleanExtra("launch_home", true));
	}
}
