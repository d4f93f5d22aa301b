/*
 * Tests of the messages tab, driven by messages that another user sends over a plain Smack
 * connection. A message sent while the app is offline becomes a notification, a stored message and
 * a row with an unread badge. Tapping the notification opens the messages tab, and tapping the row
 * opens the chat, which clears the unread count. A second test checks that rows are newest first
 * below the official row and that the swipe menu's delete removes the row, its recent message and
 * its share of the badge.
 */
package com.lanravio.rose.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravio.rose.R;
import com.lanravio.rose.activity.ChatActivity;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.db.provider.ChatMessage;
import com.lanravio.rose.db.provider.Contact;
import com.lanravio.rose.db.provider.MessageDbHelper;
import com.lanravio.rose.utils.Utils;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTabTest extends ChatTestCase {

	/**
	 * Gives the system NotificationManager, whose Robolectric shadow is used to count and read
	 * notifications.
	 */
	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static TextView badge(MainActivity main) {
		return (TextView) main.findViewById(R.id.tab_message_unread);
	}

	@Test
	public void messageWhileOfflineArrivesAsNotificationAndMessagesRow() throws Exception {
		Store.UserRecord me = account("小明", 1);
		Store.UserRecord her = account("小红", 0);
		signIn(me);
		XMPPConnection elsewhere = elsewhere(her.id, "other");
		say(elsewhere, me.id, "你好/微笑");
		// signIn only stores credentials and the app has not connected yet, so the server holds
		// her message offline.
		waitFor("stored offline", () -> server.getXmpp().offlineCount(me.id) == 1);

		MainActivity main = startMain(-1);
		// Logging in delivers the offline message, which posts exactly one notification.
		waitFor("notification", () -> shadowOf(notifications()).size() == 1);
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("小红", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The notification shows the emoticon code "/微笑" rendered as "[微笑]"; the messages row
		// shows the same.
		assertEquals("你好[微笑]", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Android 8起没有渠道的通知不显示, Android 12起PendingIntent须声明可变与否
		assertNotNull(notifications().getNotificationChannel(n.getChannelId()));
		assertTrue(shadowOf(n.contentIntent).isImmutable());
		// The server's offline store is empty once the message has been delivered.
		assertEquals(0, server.getXmpp().offlineCount(me.id));
		List<ChatMessage> stored = MessageDbHelper.DEFAULT_HELPER.query(me.id, her.id + "@redrose", Long.MAX_VALUE, 10);
		assertEquals(1, stored.size());
		// A message received this way is stored with status 2.
		assertEquals(2, stored.get(0).getStatus());
		assertEquals("1", badge(main).getText().toString());
		assertTrue(shown(badge(main)));

		// 点通知: 主界面的消息标签
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		// The notification reopens MainActivity with check_position 2, the messages tab.
		assertEquals(2, open.getIntExtra("check_position", -1));
		MainActivity messages = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		settle(100);
		// Opening the messages tab clears the notification once the looper has run.
		assertEquals(0, shadowOf(notifications()).size());
		ListView list = (ListView) messages.findViewById(R.id.message_list);
		View row = row(list, R.id.contact_name, "小红");
		assertEquals("1", ((TextView) row.findViewById(R.id.unread_message_count)).getText().toString());
		assertTrue(shown(row.findViewById(R.id.unread_message_count)));
		assertEquals("你好[微笑]", ((TextView) row.findViewById(R.id.content)).getText().toString());

		// 点这一行打开与她的聊天, 打开后未读清零
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		Intent chat = started(ChatActivity.class);
		// The chat's intent carries the contact as a serializable "chat_contact" extra.
		assertEquals(her.id + "@redrose", ((Contact) chat.getSerializableExtra("chat_contact")).getUserJid());
		Robolectric.buildActivity(ChatActivity.class, chat).setup();
		waitFor("read", () -> !shown(badge(messages)));
		assertEquals(0, Utils.queryRencentMessage(her.id + "@redrose").getUnReadCount());
	}

	@Test
	public void messagesTabListsNewestFirstWithOfficialRowAndSwipeDelete() throws Exception {
		Store.UserRecord me = account("小明", 1);
		Store.UserRecord her = account("小红", 0);
		Store.UserRecord him = account("阿强", 1);
		signIn(me);
		MainActivity main = startMain(MainActivity.TAB_MESSAGE);
		ListView list = (ListView) main.findViewById(R.id.message_list);
		// Before any message arrives, the list holds only the official row, and that row has its
		// own recent-message entry.
		assertEquals(Arrays.asList("官方小秘书"), column(list, R.id.contact_name));
		assertNotNull(Utils.queryRencentMessage("100000@redrose"));

		say(elsewhere(her.id, "other"), me.id, "早");
		// Each row is awaited before the next message is sent, so the order is fixed and his later
		// message puts his row on top.
		waitFor("her row", () -> row(list, R.id.contact_name, "小红") != null);
		say(elsewhere(him.id, "other"), me.id, "晚");
		waitFor("his row", () -> row(list, R.id.contact_name, "阿强") != null);
		assertEquals(Arrays.asList("阿强", "小红", "官方小秘书"), column(list, R.id.contact_name));
		// The badge sums the unread counts: one from each contact makes 2.
		assertEquals("2", badge(main).getText().toString());

		// 左滑菜单"删除"
		View menuRow = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		TextView delete = findText(menuRow, "删除");
		delete.performClick();
		settle(100);
		assertEquals(Arrays.asList("小红", "官方小秘书"), column(list, R.id.contact_name));
		assertNull(Utils.queryRencentMessage(him.id + "@redrose"));
		// Deleting removes his row and his recent message, and the badge drops to her single
		// unread message.
		assertEquals("1", badge(main).getText().toString());
	}
}
