/*
 * Tests the message centre fed by server messages over XMPP. The first test sends a rose message,
 * then checks the system notification, the badges on main, the reward page and read counts
 * dropping to zero. It also checks that a row leaves the list when its database record is deleted,
 * and that a new reply intent turns the open centre to the reply page. The second test sends two
 * replies to one topic and expects them to collapse into one counted row.
 */
package com.lanravio.rose.forum;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.lanravio.rose.R;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.activity.NotificationActivity;
import com.lanravio.rose.activity.TopicDetailActivity;
import com.lanravio.rose.db.entity.RecentMessage;
import com.lanravio.rose.db.greendao.GDRecentMessage;
import com.lanravio.rose.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends ForumTestCase {

	@Test
	public void receivedFlowersListInRewardsAndUnreadCountsClearWhenRead() {
		Store.UserRecord me = account("小明", 1);
		signIn(me);
		MainActivity main = startMain(MainActivity.TAB_MESSAGE);
		// 收到的花(jzy014发出的服务器消息)
		server.getXmpp().sendServerMessage(me.id, "<query xmlns=\"redrose:sendrose\"><user_id>100001</user_id><nick_name>小红</nick_name>"
				+ "<rose_number>5</rose_number><reply_time>2015-06-01 12:00:00</reply_time></query>");
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The XMPP message is handled asynchronously, so the test waits for exactly one
		// notification.
		waitFor("notification", () -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("小红送了你5朵玫瑰", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification's type extra points at the reward page, not the reply page.
		assertEquals(NotificationActivity.REWARD, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("type", -1));
		waitFor("badge", () -> "1".equals(text(main, R.id.reward_count)));
		// The tab total counts this single unread reward.
		assertEquals("1", text(main, R.id.tab_message_unread));
		// 玫瑰数在主线程计入: 消息页照常重新布局
		waitFor("laid out", () -> main.findViewById(R.id.reward_count).getWidth() > 0);

		main.findViewById(R.id.reward_me_layout).performClick();
		ActivityController<NotificationActivity> screen = Robolectric.buildActivity(NotificationActivity.class,
				started(NotificationActivity.class)).setup();
		ViewPager pages = (ViewPager) screen.get().findViewById(R.id.reply_and_reward_pager);
		// Opening from the reward entry shows page 1, the reward page, where page 0 is replies.
		assertEquals(1, pages.getCurrentItem());
		assertTrue(shown(findText(pages, "小红送了你5朵玫瑰")));
		// Opening the reward page marks the rewards read, so the stored unread count is zero.
		assertEquals(0, Utils.queryPostRewardCounts());
		waitFor("read", () -> !shown(main.findViewById(R.id.reward_count)));
		assertFalse(shown(main.findViewById(R.id.tab_message_unread)));
		// 已读的奖励从数据库删掉后也离开列表
		ListView rewards = (ListView) findText(pages, "小红送了你5朵玫瑰").getParent().getParent();
		// The reward is deleted from the database directly, and the list drops it with no explicit
		// refresh.
		Utils.delete(new RecentMessage(Utils.queryPostRewards().get(0)));
		assertEquals(0, rewards.getAdapter().getCount());

		// 开着的消息中心又收到回复的通知: 翻到回复页
		NotificationActivity.lanchReply(main);
		// Hands the already open centre the reply intent, which turns it to page 0.
		screen.newIntent(started(NotificationActivity.class));
		assertEquals(0, pages.getCurrentItem());
	}

	@Test
	public void repliesToOneTopicMakeOneRowCountingThem() {
		Store.UserRecord me = account("小红", 0);
		signIn(me);
		MainActivity main = startMain(MainActivity.TAB_MESSAGE);
		// Two messages for post 9999 differ only in reply time, 12:00 and 12:01, taken from i.
		for (int i = 0; i < 2; i++) {
			server.getXmpp().sendServerMessage(me.id, "<query xmlns=\"redrose:post_to\"><post_id>9999</post_id><title>周末去哪</title>"
					+ "<reply_time>2015-06-01 12:0" + i + ":00</reply_time></query>");
		}
		// The tab counts both messages, 2, but the reply entry counts rows, and both share one
		// topic row, so 1.
		waitFor("badges", () -> "2".equals(text(main, R.id.tab_message_unread)));
		assertEquals("1", text(main, R.id.reply_count));

		main.findViewById(R.id.reply_me_layout).performClick();
		ListView notices = listOf(open(NotificationActivity.class), R.id.reply_list);
		settle(100);
		assertEquals(Collections.singletonList("你的话题“周末去哪”有了2条新回复"), column(notices, R.id.message_content));
		notices.performItemClick(notices.getChildAt(0), 0, 0);
		assertEquals("9999", started(TopicDetailActivity.class).getStringExtra("post_id"));
		GDRecentMessage row = Utils.queryRencentMessage("9999");
		// After the tap, the row's unread count is 0 while its extra keeps the reply total, "2".
		assertEquals(Arrays.asList(0, "2"), Arrays.asList(row.getUnReadCount(), row.getExtra()));
		waitFor("read", () -> !shown(main.findViewById(R.id.reply_count)));
		assertFalse(shown(main.findViewById(R.id.tab_message_unread)));
		// 看过的回复从数据库删掉后也离开列表
		Utils.delete(new RecentMessage(row));
		// Deleting the row's record empties the list without a reload.
		assertEquals(0, notices.getAdapter().getCount());
	}
}
