/*
 * Exercises the seller's goods manager: it lists only her own goods, edits price, pictures and
 * voice, and deletes with confirmation. Edits go through PostGoodsActivity, and each result is
 * checked in the server's goods record, the manager list and a fresh home feed. The manager is
 * paused and stopped while the editor is in front and restarted afterwards, and its list then
 * shows the new price.
 */
package com.lanravio.rose.market;

import android.view.ViewGroup;
import android.widget.ListView;

import com.lanravio.rose.R;
import com.lanravio.rose.activity.GoodsManagerActivity;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.activity.PostGoodsActivity;
import com.lanravio.rose.widget.SwipeRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.Arrays;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GoodsManagerTest extends MarketTestCase {

	@Test
	public void sellerEditsKeepingOrReplacingPicturesAndVoiceThenDeletes() throws Exception {
		Store.UserRecord me = signedIn("小美", 0);
		goods(account(newPhone(), "x", 1), "others", 5);
		Store.GoodsRecord g = goods(me, "manage", 30);
		// Two big pictures are joined by "@X@", and the small URLs are derived by replacing "_b"
		// with "_s".
		g.pBUrl += "@X@" + g.pBUrl.replace("manage", "manage2");
		g.pSUrl = g.pBUrl.replace("_b", "_s");
		String keptPicture = g.pBUrl.split("@X@")[1];
		String oldVoice = g.voiceUrl;

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main, R.id.tab_me);
		settle(100);
		tap(main, R.id.my_goods_manager_lay);
		ActivityController<GoodsManagerActivity> manager = Robolectric.buildActivity(GoodsManagerActivity.class,
				started(GoodsManagerActivity.class)).setup();
		SwipeRefreshListView list = (SwipeRefreshListView) manager.get().findViewById(R.id.goods_list);
		waitFor("my goods", () -> list.getListAdapter().getCount() == 1);
		ListView rows = list.getListView();
		assertTrue(shownTexts(rows).contains("manage"));

		// 只改价格: 图片和语音不变
		tap(rows.getChildAt(0), R.id.edit_goods_iv);
		// The manager goes to the background while the editor is in front. The restart below
		// reloads its list with the new price.
		manager.pause().stop();
		PostGoodsActivity edit = open(PostGoodsActivity.class, started(PostGoodsActivity.class));
		ViewGroup grid = (ViewGroup) edit.findViewById(R.id.photo_grid);
		// The grid reaching four children marks the goods as loaded into the editor.
		waitFor("goods loaded", () -> grid.getChildCount() == 4);
		assertTrue(enterPrice(edit, "28"));
		tap(edit, R.id.submit);
		waitFor("edited", edit::isFinishing);
		assertEquals(28, g.itemsPrice, 0);
		assertEquals(keptPicture, g.pBUrl.split("@X@")[1]);
		// The small URLs still mirror the big ones after the edit.
		assertEquals(g.pBUrl.replace("_b", "_s"), g.pSUrl);
		assertEquals(oldVoice, g.voiceUrl);
		manager.restart().start().resume();
		waitFor("new price", () -> shownTexts(rows).contains("¥28.00"));

		// 换掉第一张图和语音
		tap(rows.getChildAt(0), R.id.edit_goods_iv);
		edit = open(PostGoodsActivity.class, started(PostGoodsActivity.class));
		ViewGroup replacingGrid = (ViewGroup) edit.findViewById(R.id.photo_grid);
		waitFor("goods loaded", () -> replacingGrid.getChildCount() == 4);
		// Removing the first picture and taking a new photo still leaves two pictures, with the
		// second one untouched.
		tap(replacingGrid.getChildAt(0), R.id.item_delete_icon);
		takePhoto(edit);
		tap(edit.findViewById(R.id.voice_animator), R.id.item_delete_icon);
		// A new two-second voice replaces the old one, so the URL changes and the length becomes
		// 2.
		recordVoice(edit, 2);
		tap(edit, R.id.submit);
		waitFor("edited", edit::isFinishing);
		String[] pictures = g.pBUrl.split("@X@");
		assertEquals(2, pictures.length);
		assertEquals(keptPicture, pictures[1]);
		assertEquals(g.pBUrl.replace("_b", "_s"), g.pSUrl);
		assertNotEquals(oldVoice, g.voiceUrl);
		assertEquals(2, g.voiceLength);

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		SwipeRefreshListView feed = (SwipeRefreshListView) again.findViewById(R.id.home_list);
		// The feed shows the price as "¥28", unlike the manager's "¥28.00".
		waitFor("changed in the feed", () -> shownTexts(feed).containsAll(Arrays.asList("manage", "¥28")));

		// 删除要确认, 之后首页里也没有了
		tap(rows.getChildAt(0), R.id.delete_goods_iv);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitFor("deleted", () -> list.getListAdapter().getCount() == 0);
		// Once the list is empty, the goods is also gone from the server's store.
		assertNull(server.getStore().goods(g.itemsId));
		// A pull to refresh reloads the feed, which then still has the other seller's goods but no
		// longer this one.
		pullToRefresh(feed);
		waitFor("gone from the feed", () -> shownTexts(feed).contains("others") && !shownTexts(feed).contains("manage"));
	}

	@Test
	public void aDeleteRemovesItsOwnRowAndGoodsWithoutPicturesSubmitWithoutCrash() throws Exception {
		Store.UserRecord me = signedIn("小美", 0);
		// This goods has no pictures: both URL fields are null.
		Store.GoodsRecord bare = goods(me, "bare", 10);
		bare.pBUrl = null;
		bare.pSUrl = null;
		Store.GoodsRecord gone = goods(me, "gone", 20);
		GoodsManagerActivity manager = fromMeTab(R.id.my_goods_manager_lay, GoodsManagerActivity.class);
		SwipeRefreshListView list = (SwipeRefreshListView) manager.findViewById(R.id.goods_list);
		waitFor("my goods", () -> list.getListAdapter().getCount() == 2);
		ListView rows = list.getListView();

		// 删除第一件; 回复到来之前关掉等待框, 又点了另一件的删除
		tap(rows.getChildAt(0), R.id.delete_goods_iv);
		confirmDialog();
		// Polls every 20 ms, at most 500 times (about ten seconds), until the server has deleted
		// "gone", which is the newest goods and so the first row.
		for (int i = 0; i < 500 && server.getStore().goods(gone.itemsId) != null; i++) {
			Thread.sleep(20);
		}
		// The waiting dialog is cancelled before the reply is handled, and the list must still
		// drop only that row.
		ShadowDialog.getLatestDialog().cancel();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		// The other goods' delete button is tapped and its confirmation cancelled, so "bare" must
		// survive.
		tap(rows.getChildAt(1), R.id.delete_goods_iv);
		ShadowDialog.getLatestDialog().cancel();
		// One row is left, because only the confirmed delete took effect.
		waitFor("deleted", () -> list.getListAdapter().getCount() == 1);
		assertTrue(shownTexts(rows).contains("bare"));
		assertFalse(shownTexts(rows).contains("gone"));

		// 没有图片的商品也能提交 (服务器拒绝时提示)
		tap(rows.getChildAt(0), R.id.edit_goods_iv);
		PostGoodsActivity edit = open(PostGoodsActivity.class, started(PostGoodsActivity.class));
		waitFor("goods loaded", () -> "bare".equals(text(edit, R.id.description_input)));
		tap(edit, R.id.submit);
		// The server refuses this submission, so the toast appears and the editor stays open.
		waitFor("refused", () -> "操作失败，稍后再试试吧".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
	}
}
