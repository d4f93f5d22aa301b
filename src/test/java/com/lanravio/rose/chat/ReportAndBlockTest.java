/*
 * Each test signs in, opens a chat or the Me tab, and acts through dialogs and buttons. Results
 * are checked on the server store, the server's offline count and the device's message history.
 * The menu helper taps the action bar's right view and then a dialog entry by its exact text. The
 * toast helper polls until the latest toast shows the expected text.
 */
package com.lanravio.rose.chat;

import android.widget.ListView;

import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.activity.ChatActivity;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.activity.PrivacyListManagerActivity;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;

/** Reporting a contact, blocking and unblocking from the chat, and the block list of the Me tab. */
public class ReportAndBlockTest extends ChatTestCase {

	private static void menu(ChatActivity chat, String item) {
		// The right view of the action bar opens the menu dialog; tapInDialog then clicks the view
		// showing exactly that text, or fails if none does.
		chat.getSupportedActionBar().getRightView().performClick();
		tapInDialog(item);
	}

	private static void toast(String text) {
		// Polls, so toasts posted after a server answer are also caught.
		waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void reportContactWithReason() {
		Store.UserRecord me = account("小明", 1);
		Store.UserRecord her = account("小红", 0);
		signIn(me);
		ChatActivity chat = openChat(startMain(-1), her).get();

		menu(chat, "举报");
		tapInDialog("色情骚扰");
		toast("举报成功");
		List<Store.Report> reports = server.getStore().reports();
		// The newest report in the store must name me as reporter, her as the reported user and
		// the reason that was tapped.
		Store.Report report = reports.get(reports.size() - 1);
		assertEquals(Arrays.asList(me.id, her.id, "色情骚扰"), Arrays.asList(report.reporterId, report.userId, report.reason));
	}

	@Test
	public void blockedContactsMessagesAreNotDeliveredUntilUnblocked() throws Exception {
		Store.UserRecord me = account("小明", 1);
		Store.UserRecord her = account("小红", 0);
		signIn(me);
		ChatActivity chat = openChat(startMain(-1), her).get();
		XMPPConnection elsewhere = elsewhere(her.id, "other");

		menu(chat, "拉黑");
		toast("已拉黑");
		say(elsewhere, me.id, "在吗");
		// There is nothing to wait for, so a fixed 500 ms pause gives the message time to arrive,
		// if it were going to.
		settle(500);
		assertEquals(0, history(me, her).size());
		// A blocked message is neither stored on the device nor kept offline by the server.
		assertEquals(0, server.getXmpp().offlineCount(me.id));

		menu(chat, "取消拉黑");
		toast("已取消拉黑");
		say(elsewhere, me.id, "你好");
		// After unblocking, her next message reaches the history again.
		waitFor("delivered", () -> history(me, her).size() == 1);
		assertEquals("你好", history(me, her).get(0).getBody());
	}

	@Test
	public void blockListOfMeTabShowsNamesAndUnblocks() throws Exception {
		Store.UserRecord me = account("小明", 1);
		Store.UserRecord her = account("小红", 0);
		Store.UserRecord him = account("小刚", 1);
		signIn(me);
		MainActivity main = startMain(MainActivity.TAB_ME);
		// Both users are blocked directly through the XMPP client rather than from a chat.
		RoseApplication.getInstance().getXmppClient().addToPrivacyList(her.id, null);
		RoseApplication.getInstance().getXmppClient().addToPrivacyList(him.id, null);

		main.findViewById(R.id.blacklist_manager_lay).performClick();
		PrivacyListManagerActivity screen = Robolectric.buildActivity(PrivacyListManagerActivity.class,
				next(PrivacyListManagerActivity.class)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.privacy_list);
		// The names are polled because they fill in after the screen is set up.
		waitFor("names", () -> Arrays.asList("小红", "小刚").equals(column(list, R.id.nickname)));

		// Her row's unblock button takes her off the list, and after that her message is
		// delivered.
		row(list, R.id.nickname, "小红").findViewById(R.id.cancle).performClick();
		waitFor("unblocked", () -> Arrays.asList("小刚").equals(column(list, R.id.nickname)));
		XMPPConnection elsewhere = elsewhere(her.id, "other");
		say(elsewhere, me.id, "你好");
		waitFor("delivered", () -> history(me, her).size() == 1);
	}
}
