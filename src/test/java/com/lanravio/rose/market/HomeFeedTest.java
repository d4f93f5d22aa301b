/*
 * Drives the home screen's goods feed and banner pager in Robolectric against the test server's
 * store, and asserts what the screen shows. Each test seeds the store through the inherited
 * helpers, signs in and opens MainActivity through openHome. It then polls with waitFor or moves
 * the main looper's clock forward with idleFor. The feed tests clear all goods first with noGoods,
 * so row positions and counts depend only on the goods they add.
 */
package com.lanravio.rose.market;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanravio.rose.R;
import com.lanravio.rose.activity.GoodsDetailActivity;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.activity.SimpleBrowserActivity;
import com.lanravio.rose.activity.UserHomeActivity;
import com.lanravio.rose.api.entity.GoodsItem;
import com.lanravio.rose.db.provider.ContactColumns;
import com.lanravio.rose.widget.SwipeRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFeedTest extends MarketTestCase {

	/**
	 * Set by openHome and kept so a test can drive the same activity through pause, stop and
	 * destroy after its checks.
	 */
	private ActivityController<MainActivity> screen;
	private MainActivity main;

	/**
	 * setup() takes MainActivity through create, start and resume, so the home list exists when it
	 * is looked up by id.
	 */
	private SwipeRefreshListView openHome() {
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		main = screen.get();
		return (SwipeRefreshListView) main.findViewById(R.id.home_list);
	}

	/** Turns the pager to the banner and taps the page on screen. */
	private static void tapBanner(ViewPager pager, int position) {
		// Passing false jumps the pager without a scroll animation, so the scroll offset already
		// matches the chosen page when the children are searched.
		pager.setCurrentItem(position, false);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The pager's child order need not follow page order, so the page on screen is found
			// as the child whose left edge equals the pager's current scroll offset.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				pager.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no banner shown");
	}

	/** Takes every goods item off the market (the stand-in lives as long as the test run). */
	private static void noGoods() {
		// Deletes each listed goods record by its item id, so the feed later shows only what the
		// test itself adds.
		Store store = server.getStore();
		for (Store.GoodsRecord g : store.goodsList()) {
			store.deleteGoods(g.itemsId);
		}
	}

	/**
	 * The ListView's adapter counts the header row, so in these tests row 1 holds the newest goods
	 * and row 25 the oldest of 25.
	 */
	private static String remarkAt(ListView list, int row) {
		return ((GoodsItem) list.getAdapter().getItem(row)).getRemark();
	}

	/**
	 * Seeds 25 goods priced 1 to 25 and checks a first page of 20, newest first. Then a failed
	 * second page is retried from the footer, paging stops at the end, and a pull to refresh
	 * reloads one page.
	 */
	@Test
	public void feedPagesToTheEndAndStopsAndPullRefreshes() throws Exception {
		noGoods();
		Store.UserRecord seller = account(newPhone(), "x", 1);
		seller.gender = 0;
		for (int i = 1; i <= 25; i++) {
			goods(seller, "goods" + i, i);
		}
		signedIn("小明", 1);
		SwipeRefreshListView home = openHome();
		ListView list = home.getListView();
		// The list view's own adapter count excludes the header, so 20 here means exactly one full
		// page.
		waitFor("first page", () -> home.getListAdapter().getCount() == 20);
		assertEquals("goods25", remarkAt(list, 1));
		// The signed-in user was given gender 1, and for that user the publish button stays
		// hidden.
		assertEquals(View.GONE, main.findViewById(R.id.publish).getVisibility());

		// 一页加载失败: 底部点击重试
		server.failNext("jzy006");
		// Selecting the row before last brings the end of the list into view, which makes the feed
		// ask for the next page.
		list.setSelection(list.getCount() - 2);
		waitFor("failed page", () -> shownTexts(list).contains(main.getString(R.string.load_faild)));
		assertEquals(20, home.getListAdapter().getCount());
		// The footer is the last child on screen, and its second child is the control that retries
		// the failed page.
		ViewGroup footer = (ViewGroup) list.getChildAt(list.getChildCount() - 1);
		footer.getChildAt(1).performClick();
		// The second page holds the remaining 5 goods, so the count reaches 25 and goods1, the
		// oldest, sits at row 25.
		waitFor("second page", () -> home.getListAdapter().getCount() == 25);
		assertEquals("goods1", remarkAt(list, 25));
		// 到底后不再请求: 新上架的商品要下拉刷新才出现
		goods(seller, "goods26", 26);
		list.setSelection(0);
		settle(200);
		list.setSelection(list.getCount() - 2);
		settle(500);
		assertEquals(25, home.getListAdapter().getCount());
		assertTrue(shownTexts(list).contains(main.getString(R.string.drop_down_list_footer_no_more_text)));

		// A pull reloads from the start, so goods26 leads and only a first page of 20 remains,
		// dropping the rows paged in before.
		pullToRefresh(home);
		waitFor("refreshed", () -> "goods26".equals(remarkAt(list, 1)));
		assertEquals(20, home.getListAdapter().getCount());
		waitFor("spinner stopped", () -> !((SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
	}

	/**
	 * Checks three banners that advance on their own and wrap, swipes that loop past either end,
	 * and taps that open a different screen per banner. It also checks that advancing continues
	 * after a refresh and stops, along with the unread observer, once the activity is destroyed.
	 */
	@Test
	public void bannersAdvanceLoopBothWaysAndOpenByType() throws Exception {
		goods(account(newPhone(), "x", 1), "banner", 10);
		signedIn("小明", 1);
		SwipeRefreshListView home = openHome();
		ViewPager pager = (ViewPager) main.findViewById(R.id.home_pager);
		waitFor("banners on screen", () -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// 4100 ms is just past one advance period, so page 0 moves to 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
		assertEquals(1, pager.getCurrentItem());
		// 8100 ms more covers two advances: 1 goes to 2, then 2 wraps to 0 of the three pages.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8100));
		assertEquals(0, pager.getCurrentItem());
		// 第一页往右滑到最后一页, 最后一页往左滑回到第一页
		drag(pager, 100, 80, 250, 80);
		assertEquals(2, pager.getCurrentItem());
		drag(pager, 250, 80, 100, 80);
		assertEquals(0, pager.getCurrentItem());

		tapBanner(pager, 1);
		// Banner 1 opens a user's home page, banner 2 a browser and banner 0 goods detail, each
		// carrying the extra read here.
		assertEquals("100000", started(UserHomeActivity.class).getStringExtra("user_id"));
		tapBanner(pager, 2);
		assertEquals("https://www.example.com/rose/", started(SimpleBrowserActivity.class).getStringExtra("url"));
		tapBanner(pager, 0);
		assertEquals("1", started(GoodsDetailActivity.class).getStringExtra("goods_id"));

		// 下拉刷新时已排队的翻页照常进行
		Object before = pager.getAdapter();
		pullToRefresh(home);
		waitFor("banners again", () -> pager.getAdapter() != before);
		int shown = pager.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		// One period after the refresh, the pager still advances from wherever it stood. For
		// example, shown 2 gives (2 + 1) % 3 = 0.
		assertEquals((shown + 1) % 3, pager.getCurrentItem());

		// 离开首页后不再翻页, 也不再观察未读数
		screen.pause().stop().destroy();
		// The page is read after destroy, so 8000 ms, two advance periods, can show that the pager
		// no longer moves.
		int last = pager.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
		assertEquals(last, pager.getCurrentItem());
		// Robolectric's shadow resolver lists the observers still registered on the contact URI,
		// and none may remain after destroy.
		assertTrue(shadowOf(main.getContentResolver()).getContentObservers(ContactColumns.CONTENT_URI).isEmpty());
	}

	/**
	 * Checks that a row first filled with pictured goods hides its picture views when reused for
	 * goods without pictures, and that goods with only the small picture still show it.
	 */
	@Test
	public void goodsWithoutPicturesOrLargePicturesShowWhatTheyHave() throws Exception {
		noGoods();
		Store.UserRecord seller = account(newPhone(), "x", 1);
		seller.gender = 0;
		goods(seller, "pictured", 10);
		signedIn("小明", 1);
		SwipeRefreshListView home = openHome();
		ListView list = home.getListView();
		// Row 1 is the first goods row, and its voice description view carries the goods remark.
		waitFor("feed", () -> "pictured".equals(text(list.getChildAt(1), R.id.voice_describe_tv)));
		assertTrue(shown(list.getChildAt(1).findViewById(R.id.goods_img_iv)));

		// 没有图片的商品用上了这一行: 不显示上一件的图片
		Store.GoodsRecord bare = goods(seller, "bare", 12);
		// Both picture fields are cleared on the record that addGoods returned, before the refresh
		// below loads it.
		bare.pBUrl = null;
		bare.pSUrl = null;
		pullToRefresh(home);
		waitFor("refreshed", () -> "bare".equals(text(list.getChildAt(1), R.id.voice_describe_tv)));
		// The single picture view and the multi-picture strip must both be hidden, so nothing left
		// from the previous goods shows.
		assertFalse(shown(list.getChildAt(1).findViewById(R.id.goods_img_iv)));
		assertFalse(shown(list.getChildAt(1).findViewById(R.id.horizon_scroll_lay)));

		// 只有小图的商品显示小图
		goods(seller, "small", 14).pBUrl = null;
		pullToRefresh(home);
		waitFor("refreshed", () -> "small".equals(text(list.getChildAt(1), R.id.voice_describe_tv)));
		assertTrue(shown(list.getChildAt(1).findViewById(R.id.goods_img_iv)));
	}

	/**
	 * The first feed request fails, and the error view with its retry button appears. A retry with
	 * no goods shows the no-data view, and a retry after adding one goods shows the list with that
	 * item.
	 */
	@Test
	public void failedFeedRetriesAndEmptyFeedSaysNoData() {
		noGoods();
		signedIn("小明", 1);
		// Set before the screen opens, so the very first feed load is the call that fails.
		server.failNext("jzy006");
		SwipeRefreshListView home = openHome();
		View retry = home.findViewById(R.id.list_retry_btn);
		waitFor("retry", () -> retry.isShown());
		assertTrue(home.findViewById(R.id.list_error_prompt_view).isShown());

		retry.performClick();
		waitFor("no data", () -> home.findViewById(R.id.list_no_data).isShown());
		goods(account(newPhone(), "x", 1), "retried", 10);
		retry.performClick();
		waitFor("goods", () -> home.getListAdapter().getCount() == 1);
		assertTrue(home.getListView().isShown());
	}
}
