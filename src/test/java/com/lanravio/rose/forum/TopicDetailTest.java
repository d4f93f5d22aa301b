/*
 * Drives the topic detail screen under Robolectric against a local server whose store the tests
 * seed and then inspect. Topics, replies and accounts are written to the store first, then the
 * user signs in, then the activity is built from an intent carrying the topic id. Assertions read
 * views, started intents, toasts and the store records the app changed. Store fields that the
 * server may touch from its own thread are read or written inside synchronized blocks on the
 * store.
 */
package com.lanravio.rose.forum;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.PhotoPagerActivity;
import com.lanravio.rose.activity.TopicDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class TopicDetailTest extends ForumTestCase {

	@Test
	public void topicDetailWithPicturesPagesOfTwentyAndReport() throws Exception {
		Store.UserRecord her = account("小红", 0);
		Store.UserRecord me = account("小明", 1);
		Store.TopicRecord t = topic(her, "6", "晒晒照片");
		// Two big pictures and their small versions are joined by "@X@". The photo pager later
		// receives the big ones split on that separator.
		t.imgB = "http://127.0.0.1/a_b.jpg@X@http://127.0.0.1/b_b.jpg";
		t.imgS = "http://127.0.0.1/a_s.jpg@X@http://127.0.0.1/b_s.jpg";
		// Twenty-five replies make two pages at twenty per page, which gives the "1/2" indicator
		// below.
		for (int i = 1; i <= 25; i++) {
			reply(t, her, "回复" + i);
		}
		signIn(me);
		Intent intent = new Intent(app(), TopicDetailActivity.class).putExtra("post_id", t.id);
		TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
		ListView list = listOf(detail, R.id.topic_detail);
		// One header row, the first twenty replies and one footer row.
		waitFor("replies", () -> list.getAdapter().getCount() == 1 + 20 + 1);
		assertEquals(Arrays.asList("晒晒照片", "小红", "晒晒照片的内容", "1/2"), shownTexts(detail.getWindow().getDecorView(),
				R.id.post_title_tv, R.id.user_nickname_tv, R.id.post_content_tv, R.id.reply_pages));
		// Position 1 is the first reply row after the header, so its floor reads "1楼".
		list.setSelection(1);
		settle(100);
		assertEquals("1楼", column(list, R.id.post_replay_floor).get(0));
		// 广点通的替身没有广告
		assertFalse(shown(detail.findViewById(R.id.ad_layout)));

		// Tapping the second picture must open the pager at index 1 with the full list of big
		// URLs.
		tapLater(((ViewGroup) detail.findViewById(R.id.post_img_lay)).getChildAt(1));
		Intent photos = started(PhotoPagerActivity.class);
		assertEquals(Arrays.asList("http://127.0.0.1/a_b.jpg", "http://127.0.0.1/b_b.jpg"), photos.getStringArrayListExtra("big_urls"));
		assertEquals(1, photos.getIntExtra("index", -1));

		// 翻到第2页
		tapLater(detail.findViewById(R.id.reply_pages));
		ShadowDialog.getLatestDialog().findViewById(R.id.drop_down).performClick();
		// Page two is appended rather than swapped in, so the list holds the header, all 25
		// replies and the footer.
		waitFor("page 2", () -> list.getAdapter().getCount() == 1 + 25 + 1);
		assertEquals("2/2", text(detail, R.id.reply_pages));
		// Row 20 holds floor 20, the last floor of page one, so the indicator follows the scroll
		// position back to "1/2".
		list.setSelection(20);
		settle(100);
		assertEquals("20楼", column(list, R.id.post_replay_floor).get(0));
		assertEquals("1/2", text(detail, R.id.reply_pages));

		tapLater(detail.getSupportedActionBar().getRightView());
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "色情内容").performClick();
		waitFor("reported", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server records the report on its own thread, so the latest tip-off is read under the
		// store's lock.
		synchronized (server.getStore()) {
			Store.TipOffRecord report = server.getStore().tipOffs.get(server.getStore().tipOffs.size() - 1);
			assertEquals(Arrays.asList(t.id, me.id, "色情内容"), Arrays.asList(report.postId, report.userId, report.remark));
		}
	}

	@Test
	public void flowersToThePosterCountOnTheTopic() throws Exception {
		Store.UserRecord her = account("小红", 0);
		Store.UserRecord me = account("小明", 1);
		synchronized (server.getStore()) {
			// This is set under the store lock because the server reads the record from another
			// thread. The local count below is seeded to the same 20.
			me.roseNumber = 20;
		}
		Store.TopicRecord t = topic(her, "6", "送我花吧");
		signIn(me);
		User.get().storeRoseNumber(20);
		Intent intent = new Intent(app(), TopicDetailActivity.class).putExtra("post_id", t.id);
		TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
		waitFor("topic", () -> "送我花吧".equals(text(detail, R.id.post_title_tv)));
		tapLater(detail.findViewById(R.id.send_flowers_lay));
		waitFor("rose packages", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.left_rose_count_tv) != null);
		tapInDialog("9朵");
		waitFor("given", () -> "赠送成功".equals(ShadowToast.getTextOfLatestToast()));
		// 20 − 9 = 11 roses are left for the sender. The 9 roses are credited both to the poster
		// and to the topic, and one distinct sender is counted.
		assertEquals(Arrays.asList(11, 9, 9, 1), Arrays.asList(me.roseNumber, her.roseNumber, t.roseNumber, t.senderCounts));
		assertEquals(t.id, server.getStore().flowerGifts().get(server.getStore().flowerGifts().size() - 1).postId);
		assertEquals("1人送花赞赏", text(detail, R.id.send_fl_count_tv));
	}
}
