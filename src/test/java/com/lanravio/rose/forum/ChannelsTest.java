/*
 * Tests of forum channels from the find tab. The interest list shows my followed channels plus a
 * final row for adding more, and MoreInterestListActivity pages the rest and removes rows as they
 * are followed. TopicListActivity shows a channel's header and topics, and handles unfollowing
 * with confirmation, following again, pull-to-refresh and paging. Follows are set on the server
 * store before signIn, and each follow or unfollow is checked both on screen and in the store. One
 * test also switches accounts and checks that the find tab reloads the new account's empty channel
 * list.
 */
package com.lanravio.rose.forum;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.LoginActivity;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.activity.MoreInterestListActivity;
import com.lanravio.rose.activity.PostTopicActivity;
import com.lanravio.rose.activity.TopicListActivity;
import com.lanravio.rose.api.entity.Channel;
import com.lanravio.rose.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChannelsTest extends ForumTestCase {

	private MainActivity findTab() {
		// Builds a new MainActivity and switches to the find tab, then settles so the tab's
		// content is laid out.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_find).performClick();
		settle(100);
		return main;
	}

	@Test
	public void findTabListsMyChannelsAndFollowsMorePageByPage() {
		Store.UserRecord me = account("小明", 1);
		signIn(me);
		MainActivity main = findTab();
		ViewPager pager = (ViewPager) main.findViewById(R.id.find_pager);
		main.findViewById(R.id.glamorousrank_radio_btn).performClick();
		assertEquals(1, pager.getCurrentItem());
		// The two radio buttons switch the pager between pages 1 and 0.
		main.findViewById(R.id.interest_radio_btn).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertTrue(shown(main.findViewById(R.id.add_channel_bottom)));

		main.findViewById(R.id.add_channel_bottom).performClick();
		Intent moreIntent = started(MoreInterestListActivity.class);
		MoreInterestListActivity more = Robolectric.buildActivity(MoreInterestListActivity.class, moreIntent).setup().get();
		ListView list = listOf(more, R.id.more_interest_channel_list);
		// The first page is 20 channels plus one extra adapter row; scrolling to the end loads the
		// remaining 2.
		waitFor("channels", () -> list.getAdapter().getCount() == 20 + 1);
		scrollToEnd(list);
		assertEquals(22 + 1, list.getAdapter().getCount());
		list.setSelection(0);
		settle(100);
		row(list, R.id.channel_name_tv, "美食").findViewById(R.id.attention_btn).performClick();
		waitFor("followed", () -> "关注成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Following "美食" removes its row, so the first two rows become "情感" and "旅行".
		assertEquals(Arrays.asList("情感", "旅行"), column(list, R.id.channel_name_tv).subList(0, 2));

		more.onBackPressed();
		// The result is handed to MainActivity by hand, because each screen here is built
		// separately.
		shadowOf(main).receiveResult(moreIntent, Activity.RESULT_OK, null);
		ListView mine = listOf(main, R.id.interest_channel_list);
		waitFor("my channels", () -> column(mine, R.id.channel_name_tv).equals(Collections.singletonList("美食")));
		// My list holds the followed channel and then the row for adding more interests.
		assertEquals(2, mine.getAdapter().getCount());
		// 最后一行"添加更多兴趣"
		mine.getChildAt(1).performClick();
		started(MoreInterestListActivity.class);
		mine.getChildAt(0).performClick();
		assertEquals("美食", open(TopicListActivity.class).getTitle().toString());

		// 换帐号: 退出登录, 另一个帐号登录后发现页是他自己的(空的)频道
		Store.UserRecord other = account("小红", 0);
		synchronized (server.getStore()) {
			other.phone = "13900" + other.id;
			other.password = Utils.md5("abc123");
		}
		main.findViewById(R.id.tab_me).performClick();
		settle(100);
		main.findViewById(R.id.logout_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitFor("visitor", () -> !me.id.equals(User.get().getId()));
		LoginActivity.launch(main, false);
		LoginActivity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.phome_num)).setText(other.phone);
		((EditText) login.findViewById(R.id.password)).setText("abc123");
		login.findViewById(R.id.user_login).performClick();
		waitFor("logged in", () -> other.id.equals(User.get().getId()));
		main.findViewById(R.id.tab_find).performClick();
		ViewAnimator animator = (ViewAnimator) main.findViewById(R.id.interest_channel_animator);
		// A new account with no follows has an empty adapter, and the animator shows its
		// empty-state child with the add button.
		waitFor("no channels", () -> mine.getAdapter().getCount() == 0 && animator.getDisplayedChild() == 1);
		assertTrue(shown(main.findViewById(R.id.add_channel_bottom)));
	}

	@Test
	public void twoFollowsBeforeTheFirstAnswerTakeOutTheirOwnRows() {
		Store.UserRecord me = account("小明", 1);
		signIn(me);
		findTab().findViewById(R.id.add_channel_bottom).performClick();
		ListView list = listOf(open(MoreInterestListActivity.class), R.id.more_interest_channel_list);
		waitFor("channels", () -> list.getAdapter().getCount() == 20 + 1);
		List<String> left = titles(list);
		row(list, R.id.channel_name_tv, "美食").findViewById(R.id.attention_btn).performClick();
		row(list, R.id.channel_name_tv, "旅行").findViewById(R.id.attention_btn).performClick();
		// Both follows are sent before either answer arrives; the test waits until the store
		// records both.
		waitFor("followed", () -> server.getStore().follows(me.id).size() == 2);
		settle(200);
		left.removeAll(Arrays.asList("美食", "旅行"));
		// Each answer must remove its own channel's row, leaving the other titles in order.
		assertEquals(left, titles(list));
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// The last adapter item is the extra row, not a Channel, so it is skipped.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			titles.add(((Channel) list.getAdapter().getItem(i)).getChannel_title());
		}
		return titles;
	}

	@Test
	public void channelOpenedByItsIdAloneTakesPostsAndUnfollows() throws Exception {
		Store.UserRecord me = account("小明", 1);
		server.getStore().follows(me.id).add("5");
		signIn(me);
		// Opened with only the channel id "5", the screen fills its header name after loading.
		TopicListActivity.launch(findTab(), null, "5");
		TopicListActivity topics = open(TopicListActivity.class);
		waitFor("header", () -> "音乐".equals(text(topics, R.id.topic_list_name_tv)));
		topics.getSupportedActionBar().getRightView().performClick();
		// The action bar's right view starts the post screen for this channel's id.
		assertEquals("5", started(PostTopicActivity.class).getStringExtra("channelId"));
		tapLater(topics.findViewById(R.id.if_attention_btn));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitFor("unfollowed", () -> "已取消关注！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(server.getStore().follows(me.id).contains("5"));
	}

	@Test
	public void lastChannelOfAFirstPageOpensItsTopics() {
		Store.UserRecord me = account("小明", 1);
		for (int i = 1; i <= 21; i++) {
			server.getStore().follows(me.id).add(String.valueOf(i));
		}
		signIn(me);
		ListView mine = listOf(findTab(), R.id.interest_channel_list);
		// With 21 follows, the first page holds 20 channels and the extra row, and position 19 is
		// the 20th channel.
		waitFor("my channels", () -> mine.getAdapter().getCount() == 20 + 1);
		// 第一页的最后一行是第20个兴趣, 不是"添加更多兴趣"
		mine.getAdapter().getView(19, null, mine).performClick();
		assertEquals("搞笑", open(TopicListActivity.class).getTitle().toString());
	}

	@Test
	public void channelTopicsWithHeaderUnfollowAndFollowRefreshAndPaging() throws Exception {
		Store.UserRecord me = account("小明", 1);
		Store.UserRecord her = account("小红", 0);
		for (int i = 1; i <= 21; i++) {
			// 21 topics by her in channel 5, each with a reply from me, make the header show 21
			// and 21.
			reply(topic(her, "5", "话题" + i), me, "好");
		}
		server.getStore().follows(me.id).add("5");
		signIn(me);
		MainActivity main = findTab();
		ListView mine = listOf(main, R.id.interest_channel_list);
		waitFor("my channels", () -> mine.getChildCount() == 2);
		mine.getChildAt(0).performClick();
		TopicListActivity topics = open(TopicListActivity.class);
		ListView list = listOf(topics, R.id.topic_list);
		// One header, the first 20 topics and the extra row; topics are newest first, so scrolling
		// to the end ends at "话题1".
		waitFor("topics", () -> list.getAdapter().getCount() == 1 + 20 + 1);
		assertEquals(Arrays.asList("音乐", "分享你喜欢的歌", "21", "21"), shownTexts(topics.getWindow().getDecorView(),
				R.id.topic_list_name_tv, R.id.topic_list_summary_tv, R.id.group_post_tv, R.id.group_reply_tv));
		assertEquals("话题21", column(list, R.id.post_title_tv).get(0));
		scrollToEnd(list);
		assertEquals("话题1", column(list, R.id.post_title_tv).get(column(list, R.id.post_title_tv).size() - 1));

		// 取消关注须确认; "我的兴趣"随之更新
		TextView follow = (TextView) topics.findViewById(R.id.if_attention_btn);
		tapLater(follow);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitFor("unfollowed", () -> "关注".equals(follow.getText().toString()));
		assertEquals("已取消关注！", ShadowToast.getTextOfLatestToast());
		assertFalse(server.getStore().follows(me.id).contains("5"));
		// Unfollowing the only channel empties my list, and the main screen shows the add button
		// again.
		waitFor("my channels emptied", () -> shown(main.findViewById(R.id.add_channel_bottom)));
		tapLater(follow);
		waitFor("followed", () -> "取消关注".equals(follow.getText().toString()));
		assertEquals("关注成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(server.getStore().follows(me.id).contains("5"));
		waitFor("my channels", () -> mine.getChildCount() == 2);

		// 下拉刷新
		topic(me, "5", "新话题");
		list.setSelection(0);
		pullToRefresh(topics.findViewById(R.id.topic_list));
		waitFor("refreshed", () -> "新话题".equals(column(list, R.id.post_title_tv).get(0)));
		// Refreshing reloads the first page, so the new topic comes first and the count stays at 1
		// + 20 + 1.
		assertEquals(1 + 20 + 1, list.getAdapter().getCount());
	}
}
