/*
 * Seeds three women with 40000, 30000 and 20000 received roses and signs in as the third one,
 * holding 20 roses. It then checks the Find tab's glamour ranking order, its marquee timing and
 * giving roses from a ranking row. A second connection logged in as the runner-up collects chat
 * packets, so the rose message sent from her row can be checked on her side.
 */
package com.lanravio.rose.home;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.activity.UserHomeActivity;
import com.lanravio.rose.db.provider.ChatMessage;
import com.lanravio.rose.forum.ForumTestCase;
import com.lanravio.rose.widget.SwipeRefreshListView;

import org.jivesoftware.smack.PacketCollector;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Find tab's glamour ranking: roses received this month, the marquee, roses from a row. */
public class GlamourRankTest extends ForumTestCase {

	@Test
	public void rankingByThisMonthsRosesWithMarqueeAndRosesFromARow() throws Exception {
		Store.UserRecord first = account("榜首小美", 0);
		Store.UserRecord second = account("第二小丽", 0);
		Store.UserRecord me = account("第三小芳", 0);
		Store.UserRecord fan = account("土豪", 1);
		// Gifts are made out of ranking order, so the list's order must come from the counts and
		// not from insertion.
		server.getStore().giveFlowers(fan, second, 30000, null);
		server.getStore().giveFlowers(fan, me, 20000, null);
		server.getStore().giveFlowers(fan, first, 40000, null);
		signInWithRoses(withRoses(me, 20));
		MainActivity main = startMain(-1);
		PacketCollector chats = chats(elsewhere(second.id, "other"));
		main.findViewById(R.id.tab_find).performClick();
		settle(100);
		main.findViewById(R.id.glamorousrank_radio_btn).performClick();
		ListView list = ((SwipeRefreshListView) main.findViewById(R.id.rose_list)).getListView();
		waitFor("ranking", () -> column(list, R.id.nickname).size() >= 3);

		assertEquals(Arrays.asList("榜首小美", "第二小丽", "第三小芳"), column(list, R.id.nickname).subList(0, 3));
		assertEquals(Arrays.asList("收到40000朵", "收到30000朵", "收到20000朵"), column(list, R.id.receive_rose_count).subList(0, 3));
		assertTrue(shown(row(list, R.id.nickname, "榜首小美").findViewById(R.id.rank_mark)));
		assertFalse(shown(row(list, R.id.nickname, "榜首小美").findViewById(R.id.video_mark)));
		// 广播一秒后出现, 每三秒换一条 (Robolectric的ViewAnimator自己记显示哪一个子视图, 所以看两个子视图的文字)
		TextSwitcher marquee = (TextSwitcher) main.findViewById(R.id.rose_switcher);
		// Each poll advances the main looper one second, so the marquee's delayed start fires
		// while waiting.
		waitFor("marquee (jzy052)", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return shown(marquee);
		});
		assertTrue(marqueeLines(marquee).contains("每天登录领取免费玫瑰, 送给你喜欢的TA"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(marqueeLines(marquee).contains("开通VIP, 与任何人畅聊无阻"));

		// The signed-in user is third in the list, and the send button on her own row must refuse
		// with a toast.
		row(list, R.id.nickname, "第三小芳").findViewById(R.id.send).performClick();
		assertEquals("不能给自己送花哦", ShadowToast.getTextOfLatestToast());
		row(list, R.id.nickname, "第二小丽").findViewById(R.id.send).performClick();
		tapInDialog("11朵");
		// The runner-up now has 30000 + 11 = 30011, and 20 − 11 = 9 roses are left both in the
		// local User and in the server record.
		waitFor("sent", () -> column(list, R.id.receive_rose_count).contains("收到30011朵"));
		assertEquals(9, User.get().getRoseNumber());
		assertEquals(9, me.roseNumber);
		ChatMessage flowers = new ChatMessage(next(chats));
		// Content type 4 is the rose message, and its body carries the count given.
		assertEquals(4, flowers.getContentType());
		assertEquals("11", flowers.getBody());

		row(list, R.id.nickname, "第二小丽").findViewById(R.id.avatar).performClick();
		assertEquals(second.id, started(UserHomeActivity.class).getStringExtra("user_id"));
	}

	/**
	 * Returns the texts of both children, because which child is showing is not tracked. Callers
	 * test with contains, so the order does not matter.
	 */
	private static List<String> marqueeLines(TextSwitcher marquee) {
		return Arrays.asList(((TextView) marquee.getChildAt(0)).getText().toString(), ((TextView) marquee.getChildAt(1)).getText().toString());
	}
}
