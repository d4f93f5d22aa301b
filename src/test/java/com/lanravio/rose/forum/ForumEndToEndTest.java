/*
 * Drives the forum through its screens end to end, in one test. One account follows a channel and
 * posts a topic with a photo. A second account replies to it with a photo, then replies to that
 * floor. The first account signs back in, gets the reply notification, opens the topic from the
 * message centre and sees both replies. The second account then deletes its first reply.
 * Robolectric does not pass results between the activities it builds, so the test feeds started
 * intents and results back by hand.
 */
package com.lanravio.rose.forum;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lanravio.rose.R;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.activity.MoreInterestListActivity;
import com.lanravio.rose.activity.NotificationActivity;
import com.lanravio.rose.activity.TopicDetailActivity;
import com.lanravio.rose.activity.TopicListActivity;
import com.lanravio.rose.activity.TopicPostReplyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** End to end: one follows a channel and posts with a photo, another replies, the poster is told, the reply is deleted. */
public class ForumEndToEndTest extends ForumTestCase {

	/** Writes on the reply screen that the topic started, sends, and hands the result back. */
	private static void replyOn(TopicDetailActivity detail, String text, boolean photo) throws Exception {
		// Takes the intent that the topic screen started for the reply screen, so it can be built
		// from it and its result routed back.
		Intent started = started(TopicPostReplyActivity.class);
		ActivityController<TopicPostReplyActivity> screen = Robolectric.buildActivity(TopicPostReplyActivity.class, started).setup();
		((EditText) screen.get().findViewById(R.id.input)).setText(text);
		if (photo) {
			// With a photo, the camera intent is answered at once by cameraReturnsPhoto, before
			// send is tapped.
			screen.get().findViewById(R.id.photograph_btn).performClick();
			cameraReturnsPhoto(screen.get());
		}
		screen.get().findViewById(R.id.send_btn).performClick();
		// The reply screen finishes only after the send has gone through, so this is the point
		// where the reply is known to be stored.
		waitFor("sent", screen.get()::isFinishing);
		// Hands the reply screen's result to the topic screen as RESULT_OK, which is how the topic
		// learns to reload its replies.
		shadowOf(detail).receiveResult(started, Activity.RESULT_OK, shadowOf(screen.get()).getResultIntent());
		// Tears the reply screen down once its result has been read, so it does not linger into
		// the next reply.
		screen.pause().stop().destroy();
	}

	/**
	 * Builds a topic screen for the post id as its own activity, the way a notice or list tap
	 * would start it.
	 */
	private static TopicDetailActivity topic(String postId) {
		Intent intent = new Intent(app(), TopicDetailActivity.class).putExtra("post_id", postId);
		return Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
	}

	@Test
	public void followPostReplyNotifyAndDelete() throws Exception {
		Store.UserRecord poster = account("小红", 0);
		Store.UserRecord replier = account("小明", 1);

		signIn(poster);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The find tab builds its views after the tap, so settle gives it time before
		// add_channel_bottom is looked up.
		main.findViewById(R.id.tab_find).performClick();
		settle(100);
		main.findViewById(R.id.add_channel_bottom).performClick();
		Intent moreIntent = started(MoreInterestListActivity.class);
		MoreInterestListActivity more = Robolectric.buildActivity(MoreInterestListActivity.class, moreIntent).setup().get();
		ListView channels = listOf(more, R.id.more_interest_channel_list);
		// The channel list loads over the network, so its row is awaited before it is tapped.
		waitFor("channels", () -> row(channels, R.id.channel_name_tv, "旅行") != null);
		row(channels, R.id.channel_name_tv, "旅行").findViewById(R.id.attention_btn).performClick();
		// Following a channel takes it off this list, so its row going away confirms the follow.
		waitFor("followed", () -> row(channels, R.id.channel_name_tv, "旅行") == null);
		more.finish();
		// Closing the list returns a cancelled result, as the back key would, and main is expected
		// to reload its own channels after it.
		shadowOf(main).receiveResult(moreIntent, Activity.RESULT_CANCELED, null);
		ListView mine = listOf(main, R.id.interest_channel_list);
		waitFor("my channels", () -> row(mine, R.id.channel_name_tv, "旅行") != null);
		row(mine, R.id.channel_name_tv, "旅行").performClick();
		TopicListActivity travel = open(TopicListActivity.class);
		postWithPhoto(travel, "去西藏", "有人一起吗");
		ListView topics = listOf(travel, R.id.topic_list);
		waitFor("posted", () -> column(topics, R.id.post_title_tv).contains("去西藏"));
		// The new topic is the last one stored, so its id is read from the end of the store's
		// topic list.
		String postId = server.getStore().topics.get(server.getStore().topics.size() - 1).id;

		// 另一个人回复帖子(带照片), 再回复那一楼
		signIn(replier);
		TopicDetailActivity detail = topic(postId);
		ListView replies = listOf(detail, R.id.topic_detail);
		waitFor("topic", () -> "去西藏".equals(text(detail, R.id.post_title_tv)));
		// Tapping reply is throttled against recent taps, so tapLater resets that clock first.
		tapLater(detail.findViewById(R.id.reply));
		replyOn(detail, "我去", true);
		// One row before and one after the replies, so three rows mean exactly one reply.
		waitFor("reply shown", () -> replies.getAdapter().getCount() == 1 + 1 + 1);
		// Scrolling to the first reply and settling lays out the reply rows before they are
		// searched.
		replies.setSelection(1);
		settle(100);
		row(replies, R.id.reply_content, "我去").findViewById(R.id.reply_lay).performClick();
		// Tapping the floor opens a dialog, and its reply button starts the reply screen for that
		// floor.
		ShadowDialog.getLatestDialog().findViewById(R.id.post_reply_bt).performClick();
		replyOn(detail, "几号出发", false);
		waitFor("floor reply shown", () -> replies.getAdapter().getCount() == 1 + 2 + 1);

		// 楼主上线后收到通知, 在消息中心和帖子里看到回复
		signIn(poster);
		main = startMain(MainActivity.TAB_MESSAGE);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// After the poster signs back in, exactly one notification is expected.
		waitFor("notified", () -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("有人在帖子\"去西藏\"中回复了你", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification opens the message centre on its reply page, chosen by the type extra.
		assertEquals(NotificationActivity.REPLY, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("type", -1));
		// main was reassigned above, so the lambdas need this effectively final copy.
		MainActivity messages = main;
		waitFor("badge", () -> "1".equals(text(messages, R.id.reply_count)));
		main.findViewById(R.id.reply_me_layout).performClick();
		NotificationActivity centre = open(NotificationActivity.class);
		settle(100);
		ListView notices = listOf(centre, R.id.reply_list);
		// The message centre shows one row for the topic, and that row counts one new reply.
		assertEquals(Arrays.asList("你的话题“去西藏”有了1条新回复"), column(notices, R.id.message_content));
		notices.performItemClick(notices.getChildAt(0), 0, 0);
		// Tapping the notice starts the topic screen for this post.
		assertEquals(postId, started(TopicDetailActivity.class).getStringExtra("post_id"));
		TopicDetailActivity seen = topic(postId);
		ListView seenReplies = listOf(seen, R.id.topic_detail);
		waitFor("replies", () -> seenReplies.getAdapter().getCount() == 1 + 2 + 1);
		seenReplies.setSelection(1);
		settle(100);
		assertEquals(Arrays.asList("我去", "几号出发"), column(seenReplies, R.id.reply_content));
		// Reading the replies clears the reply badge on main.
		waitFor("read", () -> !shown(messages.findViewById(R.id.reply_count)));

		// 回复的人删掉自己的回复
		signIn(replier);
		TopicDetailActivity again = topic(postId);
		ListView againReplies = listOf(again, R.id.topic_detail);
		waitFor("replies", () -> againReplies.getAdapter().getCount() == 1 + 2 + 1);
		againReplies.setSelection(1);
		settle(100);
		row(againReplies, R.id.reply_content, "我去").findViewById(R.id.reply_lay).performClick();
		// The replier tapping their own floor gets a delete button in the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.post_delete_bt).performClick();
		waitFor("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		settle(100);
		assertNull(row(againReplies, R.id.reply_content, "我去"));
		// Only the floor reply is left in the store once the quoted reply is deleted.
		assertEquals(1, server.getStore().replies(postId).size());
	}
}
