/*
 * Tests the Me tab with a logged-in account whose figures are set in the server's store. It covers
 * the profile the tab shows, pull to refresh, logging out into a new visitor account, and clearing
 * the image cache.
 */
package com.lanravio.rose.account;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.LoginActivity;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class MyHomeTest extends AccountTestCase {

	/** The Me tab of a new MainActivity. */
	private View meTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main, R.id.tab_me);
		settle(100);
		return main.findViewById(R.id.refresh_lay);
	}

	private Store.UserRecord loggedIn() {
		Store.UserRecord u = account(newPhone(), "secret1", 1);
		u.nickName = "小玫";
		u.gender = 0;
		// With 12.5 in balance and 2.5 blocked, the tab is expected to show the difference as
		// 剩余10元.
		u.balance = 12.5f;
		u.blockedMoney = 2.5f;
		u.roseNumber = 7;
		u.postCounts = 3;
		u.replyCounts = 4;
		LoginActivity login = logIn(u.phone, "secret1", false);
		waitFor("login", login::isFinishing);
		return u;
	}

	@Test
	public void loggedInViewShowsProfileAndPullRefreshes() throws Exception {
		Store.UserRecord u = loggedIn();
		View me = meTab();
		List<String> texts = shownTexts(me.getRootView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("小玫", "剩余10元", "7朵", "3", "4")));
		assertEquals(View.GONE, me.findViewById(R.id.visitor_lay).getVisibility());
		assertEquals(View.VISIBLE, me.findViewById(R.id.logout_btn).getVisibility());
		assertEquals(View.VISIBLE, me.findViewById(R.id.my_goods_manager_lay).getVisibility());

		// After this credit of 5 the balance is 17.5, and with 2.5 still blocked the refreshed tab
		// should read 剩余15元.
		server.credit(u.id, 5);
		// SwipeRefreshLayout has no public call that fires its listener, so the private field is
		// read and called as a pull would call it.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(me)).onRefresh();
		waitFor("refreshed balance", () -> shownTexts(me).contains("剩余15元"));
		// The spinner must be off once the refreshed profile has arrived.
		assertFalse(((SwipeRefreshLayout) me).isRefreshing());
	}

	@Test
	public void logoutMakesNewVisitorAccount() {
		Store.UserRecord u = loggedIn();
		View me = meTab();
		tap(me, R.id.logout_btn);
		confirmDialog();
		waitFor("visitor again", () -> User.get().isVisitor() && User.get().getId() != null);
		// Logging out makes a new visitor account on the server rather than returning to the
		// account that was logged in.
		assertNotEquals(u.id, User.get().getId());
		assertTrue(server.user(User.get().getId()).isVisitor());
		assertEquals(View.VISIBLE, me.findViewById(R.id.visitor_lay).getVisibility());
		assertTrue(shownTexts(me.getRootView()).contains("游客"));
		// Nothing of the account that left shows: its flowers (7), posts (3) and replies (4).
		List<String> texts = shownTexts(me);
		assertTrue(texts.toString(), texts.contains("0朵") && !texts.contains("7朵") && !texts.contains("3") && !texts.contains("4"));
	}

	@Test
	public void clearCacheRemovesCachedFiles() throws Exception {
		// A 100 byte file is put in the img folder of the disk cache so that clearing has
		// something to delete.
		File dir = new File(Utils.getDiskCachePath(null), "img");
		dir.mkdirs();
		File cached = new File(dir, "a.jpg");
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[100]);
		out.close();
		View me = meTab();
		tap(me, R.id.clear_cache_lay);
		confirmDialog();
		waitFor("cache cleared", () -> "清理缓存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());
		// The whole disk cache must be empty afterwards, not only this file.
		assertEquals(0, Utils.sizeOfDiskCache());
	}
}
