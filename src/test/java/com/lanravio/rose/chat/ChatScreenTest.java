/*
 * Robolectric tests of the chat screen against a local XMPP server. They cover sending text with
 * an emoticon and getting a reply while the chat is open, paging earlier messages with pull-down,
 * keeping the draft and history when the chat is reopened, and opening a chat before the visitor
 * account exists. Each test creates accounts on the server store and signs in. It then starts
 * MainActivity online and drives ChatActivity through its views, while a second Smack connection
 * plays the other user. Background results are awaited with waitFor polls rather than fixed
 * sleeps.
 */
package com.lanravio.rose.chat;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lanravio.framework.download.DownloadProvider;
import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.ChatActivity;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.db.greendao.GDRecentMessage;
import com.lanravio.rose.db.provider.ChatMessage;
import com.lanravio.rose.emoticview.EmoticonMainPanel;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.widget.ChatButton;
import com.lanravio.rose.xmpp.packet.MessageSenderExtension;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatScreenTest extends ChatTestCase {

	@Test
	public void sendTextWithEmoticonAndGetReplyInOpenChat() throws Exception {
		// Both accounts get complete profiles on the server store, and signIn then writes my id,
		// XMPP password and profile to the device once the start-up visitor account exists.
		Store.UserRecord me = account("小明", 1);
		Store.UserRecord her = account("小红", 0);
		signIn(me);
		// startMain(-1) opens the main screen as launched and returns only after my id is online
		// on the server, running any XmppService starts along the way.
		MainActivity main = startMain(-1);
		XMPPConnection elsewhere = elsewhere(her.id, "other");
		// The collector is created before anything is sent, because a Smack collector gathers only
		// packets that arrive after it exists.
		PacketCollector received = chats(elsewhere);

		ChatActivity chat = openChat(main, her).get();
		assertEquals("小红", chat.getTitle().toString());
		EditText input = (EditText) chat.findViewById(R.id.input);
		ChatButton send = (ChatButton) chat.findViewById(R.id.fun_btn);
		input.setText("你好");
		input.setSelection(input.length());
		// The cursor is moved to the end first because the emoticon is inserted at the selection,
		// which gives "你好/微笑" rather than putting the code before the text.
		chat.findViewById(R.id.emo_btn).performClick();
		ViewGroup panels = (ViewGroup) chat.findViewById(R.id.root);
		// The emoticon panel is reached by position: the last child of the root, then its first
		// child, whose first child is the grid whose item 0 is clicked.
		EmoticonMainPanel panel = (EmoticonMainPanel) ((ViewGroup) panels.getChildAt(panels.getChildCount() - 1)).getChildAt(0);
		GridView grid = (GridView) panel.getChildAt(0);
		grid.performItemClick(null, 0, 0);
		assertEquals("你好/微笑", input.getText().toString());
		// The send button's display state is 3 while the input holds text and 2 once sending has
		// emptied it.
		assertEquals(3, send.getDisplayState());

		send.performClick();
		ListView list = (ListView) chat.findViewById(R.id.chat_listView);
		int last = list.getAdapter().getCount() - 1;
		// The last adapter position is the message just sent; a fresh row view is built for it so
		// the sending bar can be checked before the server answers.
		View sending = list.getAdapter().getView(last, null, list);
		assertTrue(shown(sending.findViewById(R.id.sending_bar)));
		assertEquals("", input.getText().toString());
		assertEquals(2, send.getDisplayState());

		Message got = (Message) received.nextResult(5000);
		assertNotNull(got);
		// The body is the app's JSON form with content type 0 and length 0, the same shape that
		// say() uses for plain text.
		assertEquals(new ChatMessage.JsonBody(0, "你好/微笑", 0).toJson(), got.getBody());
		MessageSenderExtension sender = (MessageSenderExtension) got.getExtension("usr:info");
		assertEquals(me.id, sender.getUserId());
		assertEquals("小明", sender.getNickname());
		// The row is looked up among laid-out children on each poll; "sent" means the row exists
		// and shows neither the sending bar nor the resend control.
		waitFor("sent", () -> {
			View row = row(list, R.id.chatting_content_itv, "你好/微笑");
			return row != null && !shown(row.findViewById(R.id.sending_bar)) && !shown(row.findViewById(R.id.reply_send));
		});
		List<ChatMessage> stored = history(me, her);
		assertEquals(1, stored.size());
		assertEquals("你好/微笑", stored.get(0).getBody());
		// The stored copy of a sent message ends with status 1, whereas a message received while
		// offline is stored with status 2.
		assertEquals(1, stored.get(0).getStatus());
		assertEquals("你好/微笑", Utils.queryRencentMessage(her.id + "@redrose").getBody());

		// 聊天窗口打开时收到的消息显示在窗口中, 不发通知也不计未读
		say(elsewhere, me.id, "在吗");
		waitFor("reply shown", () -> row(list, R.id.chatting_content_itv, "在吗") != null);
		assertEquals(2, history(me, her).size());
		GDRecentMessage recent = Utils.queryRencentMessage(her.id + "@redrose");
		assertEquals("在吗", recent.getBody());
		// Because the chat is open, the reply leaves the recent-message unread count at 0 and
		// posts no notification.
		assertEquals(0, recent.getUnReadCount());
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void pullDownLoadsEarlierMessagesNewestFirstIntoTheTop() throws Exception {
		Store.UserRecord me = account("小明", 1);
		Store.UserRecord her = account("小红", 0);
		signIn(me);
		MainActivity main = startMain(-1);
		XMPPConnection elsewhere = elsewhere(her.id, "other");
		// The 25 messages are sent before any chat is open, and the wait for all 25 rows in
		// history keeps the first page from being read early.
		for (int i = 1; i <= 25; i++) {
			say(elsewhere, me.id, "第" + i + "条");
		}
		waitFor("stored", () -> history(me, her).size() == 25);

		ChatActivity chat = openChat(main, her).get();
		ListView list = (ListView) chat.findViewById(R.id.chat_listView);
		// Opening shows the newest 20, which are messages 6 to 25; bodies() skips header rows so
		// only messages are compared.
		assertEquals(texts(6, 25), bodies(list));
		// The earlier page holds the 5 remaining messages, which are added above the others so
		// that the list reads 1 to 25 from the top.
		chat.onRefresh();
		waitFor("earlier page", () -> bodies(list).size() == 25);
		assertEquals(texts(1, 25), bodies(list));
		settle(100);
		assertNotNull(row(list, R.id.chatting_content_itv, "第5条"));
	}

	@Test
	public void draftAndHistoryComeBackWhenChatReopens() {
		Store.UserRecord me = account("小明", 1);
		Store.UserRecord her = account("小红", 0);
		signIn(me);
		MainActivity main = startMain(-1);
		ShadowContentResolver resolver = shadowOf(app().getContentResolver());
		// This baseline count of download-table observers is compared after the chat is destroyed,
		// to show that the chat's own observer was removed.
		int observers = resolver.getContentObservers(DownloadProvider.DownloadTableMetaData.CONTENT_URI).size();

		ActivityController<ChatActivity> first = openChat(main, her);
		EditText input = (EditText) first.get().findViewById(R.id.input);
		input.setText("晚上好");
		// The keyboard's send action sends just as the send button does.
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor("sent", () -> history(me, her).size() == 1 && history(me, her).get(0).getStatus() == 1);
		// "明天见" is left in the input unsent, so it must come back as a draft.
		input.setText("明天见");
		// The full pause, stop and destroy sequence is what lets the chat save its draft and drop
		// its observer.
		first.pause().stop().destroy();
		// 关掉的聊天不再关注语音的下载
		assertEquals(observers, resolver.getContentObservers(DownloadProvider.DownloadTableMetaData.CONTENT_URI).size());

		ChatActivity again = openChat(main, her).get();
		assertEquals("明天见", ((EditText) again.findViewById(R.id.input)).getText().toString());
		// The reopened chat shows only the one sent message, not the draft.
		assertEquals(Arrays.asList("晚上好"), bodies((ListView) again.findViewById(R.id.chat_listView)));
	}

	@Test
	public void chatOpenedBeforeVisitorAccountExistsWorksOnceLoggedIn() {
		Store.UserRecord her = account("小红", 0);
		ActivityController<ChatActivity> controller;
		// 游客帐号的申请(jzy042)在服务端等着: 聊天界面先于帐号打开
		synchronized (server.getStore()) {
			assertTrue(User.get().isNull());
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			ChatActivity.launch(main, contact(her));
			controller = Robolectric.buildActivity(ChatActivity.class, started(ChatActivity.class)).setup();
			runServices();
			settle(300);
		}
		// The lock is released when the block ends; the account then appears and the service is
		// run until that id is online.
		waitFor("visitor account", () -> User.get().getId() != null);
		waitOnline(User.get().getId());
		ChatActivity chat = controller.get();
		waitFor("chat screen", () -> "小红".equals(chat.getTitle().toString()));
		EditText input = (EditText) chat.findViewById(R.id.input);
		input.setText("你好");
		chat.findViewById(R.id.fun_btn).performClick();
		// Her account has no connection, so the server keeps the message offline, and a count of 1
		// proves delivery.
		waitFor("delivered", () -> server.getXmpp().offlineCount(her.id) == 1);
		assertEquals("你好", Utils.queryRencentMessage(her.id + "@redrose").getBody());
	}

	/**
	 * Builds the bodies "第i条" for i from "from" to "to" inclusive, matching what the paging test
	 * sends; texts(6, 25) has 20 entries.
	 */
	private static List<String> texts(int from, int to) {
		List<String> texts = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			texts.add("第" + i + "条");
		}
		return texts;
	}

	/** The messages of the chat list, top first. */
	private static List<String> bodies(ListView list) {
		List<String> bodies = new ArrayList<String>();
		// Adapter positions include header views, so counting starts after them and every
		// remaining item is read as a ChatMessage.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			bodies.add(((ChatMessage) list.getAdapter().getItem(i)).getBody());
		}
		return bodies;
	}
}
