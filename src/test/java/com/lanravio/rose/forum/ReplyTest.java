/*
 * Tests replying on a topic screen. The screen and its reply list sit in two fields set by
 * openDetail, and send reuses them to hand each result back and relayout. Tests cover a draft kept
 * across a cancel, an emoticon and a photo, a quoted floor reply and its stored format, and
 * offline notices to the topic and floor authors. They also cover a failed send keeping the draft,
 * and delete being offered only on one's own reply.
 */
package com.lanravio.rose.forum;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lanravio.rose.R;
import com.lanravio.rose.activity.TopicDetailActivity;
import com.lanravio.rose.activity.TopicPostReplyActivity;
import com.lanravio.rose.emoticview.EmoticonMainPanel;
import com.lanravio.rose.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReplyTest extends ForumTestCase {
	private TopicDetailActivity detail;
	private ListView list;

	/**
	 * Waits for one row before and one after the replies, then scrolls to the first reply so its
	 * rows are laid out.
	 */
	private void openDetail(Store.TopicRecord t, int replies) {
		Intent intent = new Intent(app(), TopicDetailActivity.class).putExtra("post_id", t.id);
		detail = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
		list = listOf(detail, R.id.topic_detail);
		waitFor("replies", () -> list.getAdapter().getCount() == 1 + replies + 1);
		list.setSelection(1);
		settle(100);
	}

	/** Sends on the reply screen and hands its result back to the topic. */
	private void send(ActivityController<TopicPostReplyActivity> screen, Intent started) {
		screen.get().findViewById(R.id.send_btn).performClick();
		waitFor("sent", screen.get()::isFinishing);
		shadowOf(detail).receiveResult(started, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
		screen.pause().stop().destroy();
		// The list reloads after the result, so it is scrolled and settled again before rows are
		// read.
		list.setSelection(1);
		settle(100);
	}

	@Test
	public void replyWithEmoticonAndPhotoThenToAFloorKeepingTheDraftTillSent() throws Exception {
		Store.UserRecord her = account("小红", 0);
		Store.UserRecord him = account("阿强", 1);
		Store.UserRecord me = account("小明", 1);
		Store.TopicRecord t = topic(her, "8", "今天吃什么");
		reply(t, him, "火锅&烧烤");
		signIn(me);
		openDetail(t, 1);

		// 没发送就离开: 草稿留着, 再打开时还在
		tapLater(detail.findViewById(R.id.reply));
		Intent started = started(TopicPostReplyActivity.class);
		ActivityController<TopicPostReplyActivity> screen = Robolectric.buildActivity(TopicPostReplyActivity.class, started).setup();
		((EditText) screen.get().findViewById(R.id.input)).setText("吃面");
		// Cancel without sending keeps the typed text as a draft.
		screen.get().findViewById(R.id.cancle_btn).performClick();
		screen.pause().stop().destroy();
		// A new reply screen from the same intent shows the draft.
		screen = Robolectric.buildActivity(TopicPostReplyActivity.class, started).setup();
		EditText input = (EditText) screen.get().findViewById(R.id.input);
		assertEquals("吃面", input.getText().toString());

		screen.get().findViewById(R.id.emoji_btn).performClick();
		ViewGroup panels = (ViewGroup) screen.get().findViewById(R.id.reply_root);
		// The emoticon panel is the first child of reply_root's last child, and its grid is the
		// panel's first child.
		EmoticonMainPanel panel = (EmoticonMainPanel) ((ViewGroup) panels.getChildAt(panels.getChildCount() - 1)).getChildAt(0);
		((GridView) panel.getChildAt(0)).performItemClick(null, 0, 0);
		// The first emoticon appends its text form to the draft.
		assertEquals("吃面/微笑", input.getText().toString());
		screen.get().findViewById(R.id.photograph_btn).performClick();
		cameraReturnsPhoto(screen.get());
		send(screen, started);
		// A successful send deletes the draft, keyed by user id and topic id.
		assertNull(Utils.queryDraft(me.id + "_" + t.id));
		assertEquals(Arrays.asList("1楼", "2楼"), column(list, R.id.post_replay_floor));
		assertTrue(shown(row(list, R.id.post_replay_floor, "2楼").findViewById(R.id.reply_pic_lay)));
		// Index 1 is the second stored reply, the one just sent.
		Store.ReplyRecord sent = server.getStore().replies(t.id).get(1);
		assertEquals("吃面/微笑", sent.content);
		assertTrue(sent.img, sent.img.matches("http://127.0.0.1:\\d+/redRose/files/f\\d+_b.jpg"));
		// 楼主收到通知(不在线时留着)
		assertEquals(1, server.getXmpp().offlineCount(her.id));

		// 回复1楼: 引用那一楼, 通知那一楼的作者
		row(list, R.id.post_replay_floor, "1楼").findViewById(R.id.reply_lay).performClick();
		started = started(TopicPostReplyActivity.class);
		screen = Robolectric.buildActivity(TopicPostReplyActivity.class, started).setup();
		input = (EditText) screen.get().findViewById(R.id.input);
		// Tapping a floor that is not the user's own opens the reply screen at once, hinted with
		// that floor.
		assertEquals("回复1楼", input.getHint().toString());
		input.setText("同意");
		send(screen, started);
		// The stored text is the reply, then after && the quoted author, floor and content joined
		// by <>, with the quoted & escaped as &amp;.
		assertEquals("同意&&阿强<>1<>火锅&amp;烧烤", server.getStore().replies(t.id).get(2).content);
		// Scrolls down so the third floor is laid out.
		list.setSelection(3);
		settle(100);
		View quoting = row(list, R.id.post_replay_floor, "3楼");
		// The quoted content is shown unescaped.
		assertEquals(Arrays.asList("同意", "阿强", "1楼", "火锅&烧烤"), shownTexts(quoting, R.id.reply_content, R.id.sec_reply_nickname,
				R.id.sec_post_replay_floor, R.id.sec_reply_content));
		// The author of the quoted floor gets one offline notice.
		assertEquals(1, server.getXmpp().offlineCount(him.id));
	}

	@Test
	public void failedTextReplyKeepsTheTextAndItsDraft() throws Exception {
		Store.UserRecord her = account("小红", 0);
		Store.UserRecord me = account("小明", 1);
		Store.TopicRecord t = topic(her, "8", "周末爬山");
		reply(t, her, "有人吗");
		signIn(me);
		openDetail(t, 1);
		tapLater(detail.findViewById(R.id.reply));
		ActivityController<TopicPostReplyActivity> screen = Robolectric.buildActivity(TopicPostReplyActivity.class,
				started(TopicPostReplyActivity.class)).setup();
		EditText input = (EditText) screen.get().findViewById(R.id.input);
		input.setText("我去");
		// Makes the next jzy060 request fail, so the send below should end in the busy toast.
		server.failNext("jzy060");
		screen.get().findViewById(R.id.send_btn).performClick();
		waitFor("failed", () -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
		// The failed send leaves the typed text in the box.
		assertEquals("我去", input.getText().toString());
		screen.get().findViewById(R.id.cancle_btn).performClick();
		screen.pause().stop().destroy();
		// Cancelling after the failure keeps the text as the draft.
		assertEquals("我去", Utils.queryDraft(me.id + "_" + t.id).getContent());
	}

	@Test
	public void onlyOwnReplyOffersDelete() {
		Store.UserRecord her = account("小红", 0);
		Store.UserRecord him = account("阿强", 1);
		Store.UserRecord me = account("小明", 1);
		Store.TopicRecord t = topic(her, "9", "随便聊聊");
		reply(t, me, "我的回复");
		reply(t, him, "他的回复");
		signIn(me);
		openDetail(t, 2);

		row(list, R.id.reply_content, "他的回复").findViewById(R.id.reply_lay).performClick();
		// Tapping another user's reply starts the reply screen with post_type "2", with no dialog.
		assertEquals("2", started(TopicPostReplyActivity.class).getStringExtra("post_type"));
		row(list, R.id.reply_content, "我的回复").findViewById(R.id.reply_lay).performClick();
		// Tapping one's own reply opens a dialog whose delete button removes it.
		ShadowDialog.getLatestDialog().findViewById(R.id.post_delete_bt).performClick();
		waitFor("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		settle(100);
		assertEquals(Collections.singletonList("他的回复"), column(list, R.id.reply_content));
		// The store keeps just the other user's reply.
		assertEquals(1, server.getStore().replies(t.id).size());
		assertEquals(him.id, server.getStore().replies(t.id).get(0).userId);
	}
}
