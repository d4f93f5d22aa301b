/*
 * Tests giving flowers in a chat, and the gate on chats opened from a seller's goods, against the
 * test server and a second XMPP connection that plays the other user. A gift is checked on both
 * sides: balances and gift records in the server store, the local user's count, the flowers row in
 * the chat list, and the chat and server packets the other connection receives. Too few roses lead
 * to the buy screen. A chat opened to buy refuses text until flowers are given or the user is a
 * VIP, and voice recording there is driven by recycled touch events.
 */
package com.lanravio.rose.chat;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.BuyFlowersActivity;
import com.lanravio.rose.activity.ChatActivity;
import com.lanravio.rose.activity.ConfirmPayActivity;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.api.entity.GoodsItem;
import com.lanravio.rose.api.entity.RoseItem;
import com.lanravio.rose.db.provider.ChatMessage;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Flowers given in a chat, and the can-chat gate of a chat opened to buy. */
public class ChatFlowersTest extends ChatTestCase {

	@Test
	public void flowersFromChatGoToHerWithServerMessageAndFlowersRow() throws Exception {
		Store.UserRecord me = withRoses(account("小明", 1), 20);
		Store.UserRecord her = account("小红", 0);
		signInWithRoses(me);
		MainActivity main = startMain(-1);
		XMPPConnection elsewhere = elsewhere(her.id, "other");
		// Collects only packets from the address "redrose", apart from chat messages, so the rose
		// notification can be checked on its own.
		PacketCollector fromServer = elsewhere.createPacketCollector(new FromMatchesFilter("redrose"));
		PacketCollector chats = chats(elsewhere);
		ChatActivity chat = openChat(main, her).get();

		chat.findViewById(R.id.send_flowers).performClick();
		// The gift dialog shows the full balance of 20 before anything is sent.
		assertEquals("20", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.left_rose_count_tv)).getText().toString());
		tapInDialog("9朵"); // 服务端的套餐(jzy037)
		waitFor("flowers sent", () -> history(me, her).size() == 1);
		// 20 minus 9 leaves 11 on the giver's server record; the receiver started at 0 and now
		// holds 9.
		assertEquals(11, me.roseNumber);
		assertEquals(9, her.roseNumber);
		List<Store.FlowerGift> gifts = server.getStore().flowerGifts();
		Store.FlowerGift gift = gifts.get(gifts.size() - 1);
		// Giver, receiver and count are joined into one string, so a mismatch reports all three at
		// once.
		assertEquals(me.id + ">" + her.id + ":9", gift.giverId + ">" + gift.receiverId + ":" + gift.count);
		assertEquals(11, User.get().getRoseNumber());
		ListView list = (ListView) chat.findViewById(R.id.chat_listView);
		// A fresh view of the last row, built by the adapter from its current data.
		View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("x9朵", ((TextView) row.findViewById(R.id.chatting_content_itv)).getText().toString());
		assertTrue(shown(row.findViewById(R.id.flower_iv)));
		// Yields a message only while the dialog is still showing, so a failure states the reason.
		assertNull(ShadowDialog.getLatestDialog().isShowing() ? "dialog still open" : null);

		Message flowers = next(chats);
		// Content type 4 with the count as body makes a flowers message; the received-flowers test
		// sends the same pair to build its row.
		assertEquals(4, new ChatMessage(flowers).getContentType());
		assertEquals("9", new ChatMessage(flowers).getBody());
		String rose = next(fromServer).toXML();
		// The packet text is passed as the failure message, so a failed check shows the whole
		// packet.
		assertTrue(rose, rose.contains("<query xmlns=\"redrose:sendrose\"><user_id>" + me.id + "</user_id><nick_name>小明</nick_name>"));
		assertTrue(rose, rose.contains("<rose_number>9</rose_number>"));
	}

	@Test
	public void flowersReceivedShowAsRewardAndFlowersRow() throws Exception {
		Store.UserRecord me = account("小明", 1);
		Store.UserRecord her = withRoses(account("小红", 0), 10);
		signIn(me);
		MainActivity main = startMain(MainActivity.TAB_MESSAGE);
		XMPPConnection elsewhere = elsewhere(her.id, "other");
		// 她的手机: 送花(jzy014), 再在聊天中发出鲜花消息
		Map<String, Object> body = new HashMap<String, Object>();
		// Her side gives five roses to me through server call jzy014, then sends a type 4 chat
		// message whose body is the count.
		body.put("other_id", me.id);
		body.put("rose_number", 5);
		server.call(her.id, "jzy014", body);
		say(elsewhere, me.id, 4, "5", 0);

		// The received gift must appear as exactly one reward count and one history row, and both
		// the local and server balances read 5.
		waitFor("reward row", () -> com.lanravio.rose.utils.Utils.queryPostRewardCounts() == 1);
		waitFor("flowers row", () -> history(me, her).size() == 1);
		assertEquals(5, User.get().getRoseNumber());
		assertEquals(5, me.roseNumber);
		ChatActivity chat = openChat(main, her).get();
		ListView list = (ListView) chat.findViewById(R.id.chat_listView);
		View row = row(list, R.id.chatting_content_itv, "x5朵");
		assertTrue(shown(row.findViewById(R.id.flower_iv)));
	}

	@Test
	public void tooFewRosesLeadToBuyFlowers() throws Exception {
		Store.UserRecord me = withRoses(account("小明", 1), 5);
		Store.UserRecord her = account("小红", 0);
		signInWithRoses(me);
		ChatActivity chat = openChat(startMain(-1), her).get();

		chat.findViewById(R.id.send_flowers).performClick();
		tapInDialog("9朵");
		// With 5 roses and 9 chosen, no gift is made: the buy screen opens for the 9-rose item,
		// and balance and history stay unchanged.
		Intent buy = next(BuyFlowersActivity.class);
		assertEquals(9, ((RoseItem) buy.getSerializableExtra("rose_item")).getRose_number());
		assertEquals(5, me.roseNumber);
		assertEquals(0, history(me, her).size());
	}

	/** The chat a buyer opens from her goods ("chat_enable" false). */
	private static ChatActivity openToBuy(MainActivity main, Store.UserRecord seller) {
		// The goods item names the seller as its owner; after the purchase launch, the started
		// intent is built into a running ChatActivity.
		GoodsItem goods = new GoodsItem();
		goods.setUser_id(seller.id);
		goods.setRemark("连衣裙");
		goods.setItems_price(99);
		ChatActivity.lauchForPurchase(main, contact(seller), goods);
		return Robolectric.buildActivity(ChatActivity.class, started(ChatActivity.class)).setup().get();
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.input)).setText(text);
		chat.findViewById(R.id.fun_btn).performClick();
	}

	@Test
	public void chatOpenedToBuyIsRefusedUntilFlowersAreGiven() throws Exception {
		Store.UserRecord me = withRoses(account("小明", 1), 20);
		Store.UserRecord her = account("小红", 0);
		signInWithRoses(me);
		MainActivity main = startMain(-1);
		ChatActivity chat = openToBuy(main, her);
		assertEquals("连衣裙", ((TextView) chat.findViewById(R.id.goods_title)).getText().toString());
		chat.findViewById(R.id.buy_immediately).performClick();
		assertEquals("连衣裙", ((GoodsItem) started(ConfirmPayActivity.class).getParcelableExtra("goods_info")).getRemark());

		send(chat, "在吗");
		String hint = app().getString(R.string.chat_condition);
		// The first text is refused with the condition toast and a dialog offering VIP; tapping
		// "1朵" in that dialog gives a flower and lets the same text through, so history grows to
		// 2.
		waitFor("refusal", () -> hint.equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.open_vip));
		assertEquals(0, history(me, her).size());
		tapInDialog("1朵");
		waitFor("flowers sent", () -> history(me, her).size() == 1);
		send(chat, "在吗");
		waitFor("text sent", () -> history(me, her).size() == 2);

		// 再次打开时问服务端(jzy012): 送过花的可以聊
		ChatActivity again = openToBuy(main, her);
		send(again, "你好");
		waitFor("text sent", () -> history(me, her).size() == 3);
		assertEquals("你好", history(me, her).get(0).getBody());
	}

	@Test
	public void vipMayChatAtOnce() throws Exception {
		Store.UserRecord me = account("小明", 1);
		// Set on the server record before sign-in, so the session starts as a VIP.
		me.isVip = 1;
		Store.UserRecord her = account("小红", 0);
		signIn(me);
		MainActivity main = startMain(-1);
		ChatActivity chat = openToBuy(main, her);
		send(chat, "在吗");
		waitFor("text sent", () -> history(me, her).size() == 1);

		// 语音: 按下与移动的事件在能否聊天的回答(jzy012)到来前已被系统回收再用
		ChatActivity again = openToBuy(main, her);
		again.findViewById(R.id.fun_btn).performClick();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		View button = again.findViewById(R.id.record_start_btn);
		// Counts upload-cache files first, taking null as 0, so that a new file shows recording
		// has begun.
		File[] before = RoseApplication.getInstance().getUploadCacheDir().listFiles();
		int files = before == null ? 0 : before.length;
		press(button, MotionEvent.ACTION_DOWN);
		press(button, MotionEvent.ACTION_MOVE);
		waitFor("recording", () -> RoseApplication.getInstance().getUploadCacheDir().list().length > files);
		// Holds the button for 2600 ms of looper time before release; the clip is then expected as
		// content type 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		press(button, MotionEvent.ACTION_UP);
		waitFor("clip sent", () -> history(me, her).size() == 2);
		assertEquals(2, history(me, her).get(0).getContentType());
	}

	/** A touch the way the system hands it on: the event is recycled once dispatched. */
	private static void press(View v, int action) {
		// The event sits at 10,10 with the current uptime and is recycled right after dispatch, so
		// code that keeps it sees a recycled object.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0);
		v.dispatchTouchEvent(event);
		event.recycle();
	}
}
