/*
 * Opens goods details from the home feed or by id, and checks the pictures, price, view count,
 * voice playback and buying rules. openDetail launches through host(), builds the started activity
 * and waits until the detail list has an adapter, so callers can read its rows at once. Buying
 * sends visitors to login, refuses women and opens a chat for men. The buy bar is hidden once the
 * goods is sold out.
 */
package com.lanravio.rose.market;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravio.rose.R;
import com.lanravio.rose.activity.ChatActivity;
import com.lanravio.rose.activity.GoodsDetailActivity;
import com.lanravio.rose.activity.LoginActivity;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.api.entity.GoodsItem;
import com.lanravio.rose.widget.LazyloadListView;
import com.lanravio.rose.widget.ProgressImageView;
import com.lanravio.rose.widget.SwipeRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo;

public class GoodsDetailTest extends MarketTestCase {

	private static GoodsDetailActivity openDetail(String goodsId) {
		GoodsDetailActivity.launch(host(), goodsId);
		GoodsDetailActivity detail = open(GoodsDetailActivity.class, started(GoodsDetailActivity.class));
		waitFor("detail", () -> ((LazyloadListView) detail.findViewById(R.id.goods_detail_list)).getListAdapter() != null);
		return detail;
	}

	@Test
	public void buyerOpensGoodsFromTheFeedWithPicturesAndVoice() {
		Store.UserRecord seller = account(newPhone(), "x", 1);
		seller.gender = 0;
		seller.nickName = "小美";
		Store.GoodsRecord g = goods(seller, "detail", 25);
		// A second big picture is appended with the "@X@" separator, so the detail has two
		// pictures.
		g.pBUrl += "@X@" + g.pBUrl.replace("detail", "detail2");
		// Registers a 5000 ms duration for the voice URL so that Robolectric's media player can
		// prepare it.
		addMediaInfo(DataSource.toDataSource(g.voiceUrl), new MediaInfo(5000, 0));
		signedIn("小明", 1);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SwipeRefreshListView home = (SwipeRefreshListView) main.findViewById(R.id.home_list);
		waitFor("feed", () -> home.getListAdapter().getCount() > 0);
		home.getListView().getChildAt(1).performClick();
		Intent intent = started(GoodsDetailActivity.class);
		assertEquals(g.itemsId, ((GoodsItem) intent.getParcelableExtra("goods_item")).getItems_id());
		GoodsDetailActivity detail = open(GoodsDetailActivity.class, intent);
		// Opening the detail raises the server's view count from 0 to 1, which is shown later as
		// "浏览量:1".
		waitFor("look counted", () -> g.lookCount == 1);
		settle(200);
		ListView pictures = ((LazyloadListView) detail.findViewById(R.id.goods_detail_list)).getListView();
		assertEquals(2, ((LazyloadListView) detail.findViewById(R.id.goods_detail_list)).getListAdapter().getCount());
		assertTrue(shownTexts(pictures).containsAll(Arrays.asList("小美", "¥25.00", "detail")));
		assertTrue(((TextView) detail.findViewById(R.id.publish_time)).getText().toString().endsWith("浏览量:1"));
		assertEquals(View.GONE, detail.findViewById(R.id.sold_out).getVisibility());

		ProgressImageView voice = (ProgressImageView) detail.findViewById(R.id.progress_view);
		voice.performClick();
		// Advancing the main looper two seconds moves playback to at least 2000 ms of the 5000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor("voice playing", () -> voice.getProgress() >= 2000);

		assertTrue(detail.findViewById(R.id.buy_now_layout).isShown());
		tap(detail, R.id.buy_now);
		Intent chat = started(ChatActivity.class);
		// The chat intent carries the same goods item id as the detail.
		assertEquals(g.itemsId, ((GoodsItem) chat.getParcelableExtra("goods_item")).getItems_id());
	}

	@Test
	public void buySendsVisitorsToLoginRefusesWomenAndSoldOutHidesIt() {
		Store.UserRecord seller = account(newPhone(), "x", 1);
		seller.gender = 0;
		Store.GoodsRecord g = goods(seller, "rules", 9);
		GoodsDetailActivity detail = openDetail(g.itemsId);
		assertTrue(detail.findViewById(R.id.buy_now_layout).isShown());
		tap(detail, R.id.buy_now);
		// Nobody is signed in yet, so buying opens login.
		started(LoginActivity.class);

		signedIn("小红", 0);
		tap(openDetail(g.itemsId), R.id.buy_now);
		// Signed in as a woman (gender 0), buying is refused with a toast.
		assertEquals("男性用户才可购买此商品", ShadowToast.getTextOfLatestToast());

		// Goods type 3 makes the page hide the buy bar and show the sold-out text.
		g.itemsType = 3;
		detail = openDetail(g.itemsId);
		assertEquals(View.GONE, detail.findViewById(R.id.buy_now_layout).getVisibility());
		assertTrue(shownTexts(detail.findViewById(R.id.goods_detail_list)).contains("已售完"));
	}
}
