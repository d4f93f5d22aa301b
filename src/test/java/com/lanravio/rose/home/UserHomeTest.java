/*
 * Opens a user's home page from the feed, the ranking, a direct launch or the Me tab. It checks
 * what the page shows for a seller, a buyer, a visitor and the owner herself. Accounts, goods,
 * orders and gifts are seeded in the server's store before sign-in, and openHome builds the last
 * started home activity and waits for its profile before anything is asserted. Roses given from
 * the page are checked in three places: the local User, the server record and the chat message
 * seen on the receiver's own connection. Chat and video stay closed until a rose is given or the
 * viewer is VIP, and visitors are sent to login.
 */
package com.lanravio.rose.home;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.ChatActivity;
import com.lanravio.rose.activity.EvaluationActivity;
import com.lanravio.rose.activity.GoodsDetailActivity;
import com.lanravio.rose.activity.LoginActivity;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.activity.ProfileActivity;
import com.lanravio.rose.activity.RoseVideoPlayActivity;
import com.lanravio.rose.activity.UserHomeActivity;
import com.lanravio.rose.activity.VipActivity;
import com.lanravio.rose.api.entity.GoodsItem;
import com.lanravio.rose.api.entity.ReceiveFlowerItem;
import com.lanravio.rose.db.provider.ChatMessage;
import com.lanravio.rose.db.provider.Contact;
import com.lanravio.rose.forum.ForumTestCase;
import com.lanravio.rose.market.MarketTestCase;
import com.lanravio.rose.widget.SendFlowerDialog;
import com.lanravio.rose.widget.SwipeRefreshListView;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user's home page: seller or buyer, her goods, roses, the chat gate, her video; retries. */
public class UserHomeTest extends ForumTestCase {

	/** The home page that was started last, once its profile is shown. */
	static UserHomeActivity openHome() {
		UserHomeActivity home = open(UserHomeActivity.class);
		// The rose count text is empty until the profile reply has been bound, so a non-empty text
		// marks the page as loaded.
		waitFor("profile", () -> !text(home, R.id.rose_count_tv).isEmpty());
		return home;
	}

	static ListView goodsList(UserHomeActivity home) {
		return (ListView) home.findViewById(R.id.user_home_lv);
	}

	@Test
	public void sellerPageFromTheFeedShowsHerAndHerGoodsPageByPage() throws Exception {
		Store.UserRecord her = account("卖家小美", 0);
		// Area, occupation and sign are set so that the profile texts below can be matched one for
		// one.
		her.area = "广东深圳";
		her.occupation = "设计师";
		her.sign = "只卖好东西";
		// Another user's goods must not be counted, so her totals stay at 21.
		MarketTestCase.goods(account("别人", 0), "别人的包", 10);
		// Twenty-one goods make one full page of twenty plus one goods on the next page.
		for (int i = 1; i <= 21; i++) {
			MarketTestCase.goods(her, "裙子" + i, 50 + i);
		}
		her.isVip = 1;
		signIn(account("小明", 1));
		MainActivity main = startMain(MainActivity.TAB_HOME);
		ListView feed = ((SwipeRefreshListView) main.findViewById(R.id.home_list)).getListView();
		waitFor("feed", () -> row(feed, R.id.user_nickname_tv, "卖家小美") != null);
		row(feed, R.id.user_nickname_tv, "卖家小美").findViewById(R.id.avatar_lay).performClick();
		UserHomeActivity home = openHome();

		assertEquals("卖家小美", text(home, R.id.bar_title));
		// Nobody has given her roses, so the count reads zero.
		assertEquals("收到0", text(home, R.id.rose_count_tv));
		assertEquals(Arrays.asList("女", "广东深圳", "设计师", "只卖好东西", "在售商品21件", "共发布21件"), shownTexts(home.getWindow().getDecorView(),
				R.id.user_gender_tv, R.id.user_area_tv, R.id.user_profession_tv, R.id.user_sign_tv, R.id.releases_or_purchased_tv,
				R.id.total_releases_goods_tv));
		assertTrue(shown(home.findViewById(R.id.vip_iv)));
		assertFalse(shown(home.findViewById(R.id.video_play_layout)));
		ListView list = goodsList(home);
		// 头部 + 20件 + 底部
		waitFor("first page", () -> list.getAdapter().getCount() == 22);
		// Item 1 is the first row after the header. The goods added last comes first, so "裙子21" is
		// on top.
		assertEquals("裙子21", ((GoodsItem) list.getAdapter().getItem(1)).getRemark());
		// 标题栏随滚动显出
		int clear = ((ColorDrawable) home.findViewById(R.id.user_home_title_bar).getBackground()).getColor();
		// At the top of the list the title bar background is fully transparent.
		assertEquals(0, Color.alpha(clear));
		scrollToEnd(list);
		// Loading the second page adds the last goods, giving the header, 21 goods and the footer.
		assertEquals(23, list.getAdapter().getCount());
		assertEquals("裙子1", ((GoodsItem) list.getAdapter().getItem(21)).getRemark());
		int shade = ((ColorDrawable) home.findViewById(R.id.user_home_title_bar).getBackground()).getColor();
		// Once scrolled away from the top, the bar becomes fully opaque in this fixed colour.
		assertEquals(255, Color.alpha(shade));
		assertEquals(Color.rgb(0x61, 0x5d, 0x9e), shade);

		// Back at the top, child 1 is the first goods row, which is the newest goods.
		list.setSelection(0);
		settle(100);
		tapLater(list.getChildAt(1));
		assertEquals("裙子21", ((GoodsItem) started(GoodsDetailActivity.class).getParcelableExtra("goods_item")).getRemark());
		home.findViewById(R.id.his_revolution_btn).performClick();
		EvaluationActivity evaluations = open(EvaluationActivity.class);
		assertEquals(home.getString(R.string.her_evaluation), evaluations.getTitle().toString());
		assertEquals(her.id, evaluations.getIntent().getStringExtra("user_id"));
	}

	/** End to end: he opens a seller's page, sees her goods, gives roses, finds her ranked and chats with her. */
	@Test
	public void rosesFromHerPageRaiseHerCountRankHerAndOpenTheChat() throws Exception {
		Store.UserRecord her = account("花店小美", 0);
		MarketTestCase.goods(her, "真丝围巾", 199);
		// He gets 1000 roses so that 999 can be given and one is left.
		Store.UserRecord me = withRoses(account("小明", 1), 1000);
		signInWithRoses(me);
		MainActivity main = startMain(MainActivity.TAB_HOME);
		XMPPConnection herPhone = elsewhere(her.id, "other");
		// Packets from "redrose" reaching her other connection are collected apart from chat
		// messages, so the rose notice can be read.
		PacketCollector fromServer = herPhone.createPacketCollector(new FromMatchesFilter("redrose"));
		PacketCollector chats = chats(herPhone);
		ListView feed = ((SwipeRefreshListView) main.findViewById(R.id.home_list)).getListView();
		waitFor("feed", () -> row(feed, R.id.user_nickname_tv, "花店小美") != null);
		row(feed, R.id.user_nickname_tv, "花店小美").findViewById(R.id.avatar_lay).performClick();
		UserHomeActivity home = openHome();
		// The list holds the header, her single goods and the footer.
		waitFor("her goods", () -> goodsList(home).getAdapter().getCount() == 3);
		assertEquals("真丝围巾", ((GoodsItem) goodsList(home).getAdapter().getItem(1)).getRemark());

		home.findViewById(R.id.send_flowers_lay).performClick();
		waitFor("roses offered", () -> ShadowDialog.getLatestDialog() instanceof SendFlowerDialog);
		assertEquals("1000", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.left_rose_count_tv)).getText().toString());
		tapInDialog("999朵");
		// After 999 roses are given, the page's count reads "收到999+".
		waitFor("given", () -> "收到999+".equals(text(home, R.id.rose_count_tv)));
		assertEquals("成功赠送999朵玫瑰", ShadowToast.getTextOfLatestToast());
		// 1000 − 999 = 1 rose is left both locally and on the server.
		assertEquals(1, User.get().getRoseNumber());
		assertEquals(1, me.roseNumber);
		assertEquals(999, her.roseNumber);
		ChatMessage flowers = new ChatMessage(next(chats));
		assertEquals(4, flowers.getContentType());
		assertEquals("999", flowers.getBody());
		// The server's packet to her carries the number of roses given.
		assertTrue(next(fromServer).toXML().contains("<rose_number>999</rose_number>"));

		main.findViewById(R.id.tab_find).performClick();
		settle(100);
		main.findViewById(R.id.glamorousrank_radio_btn).performClick();
		ListView ranking = ((SwipeRefreshListView) main.findViewById(R.id.rose_list)).getListView();
		// Only ReceiveFlowerItem rows are checked for her id. She counts as ranked once her
		// month's received roses read 999, and the wait goes on while she is absent.
		waitFor("her in the ranking", () -> {
			for (int i = 0; i < ranking.getAdapter().getCount(); i++) {
				Object item = ranking.getAdapter().getItem(i);
				if (item instanceof ReceiveFlowerItem && her.id.equals(((ReceiveFlowerItem) item).getUser_id())) {
					return ((ReceiveFlowerItem) item).getMonth_r_rose() == 999;
				}
			}
			return false;
		});

		// Now that roses have been given, the chat button starts ChatActivity directly.
		tapLater(home.findViewById(R.id.chat_lay));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next(ChatActivity.class)).setup().get();
		((EditText) chat.findViewById(R.id.input)).setText("围巾还在吗");
		chat.findViewById(R.id.fun_btn).performClick();
		assertEquals("围巾还在吗", new ChatMessage(next(chats)).getBody());
	}

	@Test
	public void buyerPageShowsRosesSentAndWhatHeBought() throws Exception {
		Store.UserRecord him = account("买家阿强", 1);
		Store.UserRecord seller = account("小红", 0);
		// He sent 9 roses, which his page shows as "送出9" because he is shown as a buyer.
		server.getStore().giveFlowers(him, seller, 9, null);
		Store.OrderRecord paid = new Store.OrderRecord();
		paid.itemsId = MarketTestCase.goods(seller, "手提包", 300).itemsId;
		paid.buyerId = him.id;
		paid.sellerId = seller.id;
		paid.status = 1; // 已付款
		server.getStore().addOrder(paid);
		// This goods has no order, so it must stay out of his list.
		MarketTestCase.goods(seller, "没买的", 10);
		signIn(account("小美", 0));
		// The viewer is another account, so chat and roses stay available on his page.
		UserHomeActivity.launch(startMain(-1), him.id, "阿强", false);
		UserHomeActivity home = openHome();

		assertEquals("买家阿强", text(home, R.id.bar_title));
		assertEquals("送出9", text(home, R.id.rose_count_tv));
		assertEquals("已购买1件商品", text(home, R.id.releases_or_purchased_tv));
		// The list holds the header, the one bought goods and the footer.
		waitFor("his purchases", () -> goodsList(home).getAdapter().getCount() == 3);
		assertEquals("手提包", ((GoodsItem) goodsList(home).getAdapter().getItem(1)).getRemark());
		assertEquals("男", text(home, R.id.user_gender_tv));
		assertFalse(shown(home.findViewById(R.id.total_releases_goods_tv)));
		assertFalse(shown(home.findViewById(R.id.his_revolution_btn)));
		assertTrue(shown(home.findViewById(R.id.chat_and_fl_lay)));
	}

	@Test
	public void failedProfileShowsRetryWhichLoadsItAgain() throws Exception {
		Store.UserRecord her = account("小红", 0);
		MarketTestCase.goods(her, "发夹", 15);
		signIn(account("小明", 1));
		// With this failure armed, the first profile load ends on the retry button and the goods
		// list stays hidden.
		server.failNext("jzy018");
		UserHomeActivity.launch(startMain(-1), her.id, "小红", true);
		UserHomeActivity home = open(UserHomeActivity.class);
		waitFor("retry", () -> shown(home.findViewById(R.id.retry_btn)));
		assertFalse(shown(goodsList(home)));

		// Retry loads the profile again. This time it succeeds and the list is shown.
		home.findViewById(R.id.retry_btn).performClick();
		waitFor("profile", () -> "收到0".equals(text(home, R.id.rose_count_tv)));
		assertTrue(shown(goodsList(home)));
		// Row 1 is not a GoodsItem until her goods arrive, so the wait checks its type.
		waitFor("her goods", () -> goodsList(home).getAdapter().getItem(1) instanceof GoodsItem);
		assertEquals("发夹", ((GoodsItem) goodsList(home).getAdapter().getItem(1)).getRemark());
	}

	@Test
	public void chatIsClosedUntilRosesAndTheRosesOpenIt() throws Exception {
		Store.UserRecord me = withRoses(account("小明", 1), 5);
		Store.UserRecord her = account("小红", 0);
		signInWithRoses(me);
		UserHomeActivity.launch(startMain(-1), her.id, "小红", true);
		UserHomeActivity home = openHome();

		// No roses have been given yet, so the chat button shows the rose dialog and a toast and
		// starts no activity.
		tapLater(home.findViewById(R.id.chat_lay));
		waitFor("roses offered", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(home.getString(R.string.chat_condition), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedActivity());
		// The VIP button in the same dialog opens VipActivity, and the dialog still takes the rose
		// choice below.
		ShadowDialog.getLatestDialog().findViewById(R.id.open_vip).performClick();
		started(VipActivity.class);

		// Giving one rose unlocks the chat. ChatActivity starts, and the rose message becomes the
		// first entry in the history.
		tapInDialog("1朵");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next(ChatActivity.class)).setup().get();
		waitFor("flowers in the chat", () -> history(me, her).size() == 1);
		assertEquals(4, history(me, her).get(0).getContentType());
		assertEquals(1, her.roseNumber);
		// The contact's JID is her id in the "redrose" domain.
		assertEquals(her.id + "@redrose", ((Contact) chat.getIntent().getSerializableExtra("chat_contact")).getUserJid());
	}

	@Test
	public void herVideoPlaysForVipsOrOnceRosesAreGiven() throws Exception {
		Store.UserRecord me = withRoses(account("小明", 1), 5);
		Store.UserRecord her = account("小红", 0);
		// Her video is marked authenticated and its URL is served by the test server, so the play
		// button is shown and gated.
		her.videoAuth = User.AUTHED;
		her.videoUrl = "http://127.0.0.1:" + server.getHttpPort() + "/redRose/files/her.mp4";
		signInWithRoses(me);
		UserHomeActivity.launch(startMain(-1), her.id, "小红", true);
		UserHomeActivity home = openHome();

		home.findViewById(R.id.video_play_layout).performClick();
		waitFor("roses offered", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("送TA一朵玫瑰或充值VIP就可以观看了哦", ShadowToast.getTextOfLatestToast());
		// One rose is enough, and the player is started with her video URL.
		tapInDialog("1朵");
		assertEquals(her.videoUrl, next(RoseVideoPlayActivity.class).getStringExtra("url"));

		// 一位VIP(只在服务端的记录里开通)不送花也能看
		Store.UserRecord vip = account("老王", 1);
		synchronized (server.getStore()) {
			vip.isVip = 1;
			vip.endTime = "2099-01-01 00:00:00";
		}
		signIn(vip);
		// Building the profile screen leads the local User to pick up the VIP flag from the server
		// record, which the wait below checks.
		Robolectric.buildActivity(ProfileActivity.class).setup();
		waitFor("vip known", () -> User.get().isVip());
		UserHomeActivity.launch(home, her.id, "小红", true);
		openHome().findViewById(R.id.video_play_layout).performClick();
		assertEquals(her.id, started(RoseVideoPlayActivity.class).getStringExtra("user_id"));
		// The VIP watched the video without any gift to her being recorded.
		assertFalse(server.getStore().gaveFlowers(vip.id, her.id));
	}

	@Test
	public void visitorsGoToLoginAndNobodyGivesRosesOrChatsToHerself() throws Exception {
		Store.UserRecord her = account("小红", 0);
		her.videoAuth = User.AUTHED;
		her.videoUrl = "http://127.0.0.1:" + server.getHttpPort() + "/redRose/files/her.mp4";
		// Nobody signs in. The test waits until the app's User has an id, which is the visitor
		// account.
		waitFor("visitor account", () -> User.get().getId() != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		UserHomeActivity.launch(main, her.id, "小红", true);
		ActivityController<UserHomeActivity> page = Robolectric.buildActivity(UserHomeActivity.class, started(UserHomeActivity.class)).setup();
		UserHomeActivity home = page.get();
		waitFor("profile", () -> !text(home, R.id.rose_count_tv).isEmpty());
		// Each of these five actions must send a visitor to LoginActivity.
		for (int id : new int[] { R.id.send_flowers_lay, R.id.chat_lay, R.id.video_play_layout, R.id.his_post_btn, R.id.his_revolution_btn }) {
			tapLater(home.findViewById(id));
			started(LoginActivity.class);
		}

		// 她在这台手机上登录后回到自己的主页
		signIn(her);
		// Pausing and resuming lets the page pick up the new sign-in, so from here she is viewing
		// her own page.
		page.pause().resume();
		tapLater(home.findViewById(R.id.send_flowers_lay));
		assertEquals("不能给自己送花哦", ShadowToast.getTextOfLatestToast());
		tapLater(home.findViewById(R.id.chat_lay));
		assertEquals("不能和自己聊天哦", ShadowToast.getTextOfLatestToast());
		// Neither refusal opens the rose dialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof SendFlowerDialog);
		home.findViewById(R.id.video_play_layout).performClick();
		// Her own video plays, started without a user_id extra.
		assertNull(started(RoseVideoPlayActivity.class).getStringExtra("user_id"));

		// 从"我"的主页入口: 没有聊天和送花
		main.findViewById(R.id.tab_me).performClick();
		settle(100);
		main.findViewById(R.id.my_home_page_lay).performClick();
		UserHomeActivity own = openHome();
		// Her own page hides chat and roses and shows the evaluations button.
		assertFalse(shown(own.findViewById(R.id.chat_and_fl_lay)));
		assertTrue(shown(own.findViewById(R.id.his_revolution_btn)));
	}
}
