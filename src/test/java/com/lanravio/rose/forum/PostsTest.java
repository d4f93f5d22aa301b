package com.lanravio.rose.forum;

import android.widget.ListView;

import com.lanravio.rose.R;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.activity.PostOrReplyActivity;
import com.lanravio.rose.activity.TopicDetailActivity;
import com.lanravio.rose.activity.UserHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;

public class PostsTest extends ForumTestCase {

	/**
	 * Waits until the list shows exactly count titles, so an empty first load does not pass.
	 */
	private static ListView posts(PostOrReplyActivity screen, int count) {
		ListView list = listOf(screen, R.id.post_or_reply_list);
		waitFor("posts", () -> column(list, R.id.post_title_tv).size() == count);
		return list;
	}

	@Test
	public void myPostsMyRepliesAndAUsersPosts() {
		Store.UserRecord me = account("小明", 1);
		Store.UserRecord her = account("小红", 0);
		Store.TopicRecord mine = topic(me, "10", "我的第一帖");
		topic(me, "10", "我的第二帖");
		Store.TopicRecord hers = topic(her, "10", "她的帖子");
		reply(hers, me, "沙发");
		// The account replies to the other user's topic first and to its own topic second.
		reply(mine, me, "自己顶");
		signIn(me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_me).performClick();
		settle(100);

		main.findViewById(R.id.my_post_lay).performClick();
		PostOrReplyActivity myPosts = open(PostOrReplyActivity.class);
		assertEquals("我发表的帖子", myPosts.getTitle().toString());
		ListView list = posts(myPosts, 2);
		// Topics are listed newest first, so the second one stored comes before the first.
		assertEquals(Arrays.asList("我的第二帖", "我的第一帖"), column(list, R.id.post_title_tv));
		// Row 1 is the first topic stored, so its tap starts the detail screen for mine.
		list.getChildAt(1).performClick();
		assertEquals(mine.id, started(TopicDetailActivity.class).getStringExtra("post_id"));

		main.findViewById(R.id.my_reply_lay).performClick();
		PostOrReplyActivity myReplies = open(PostOrReplyActivity.class);
		assertEquals("我回复的帖子", myReplies.getTitle().toString());
		// The later reply's topic comes first, so the account's own topic heads the list.
		assertEquals(Arrays.asList("我的第一帖", "她的帖子"), column(posts(myReplies, 2), R.id.post_title_tv));

		UserHomeActivity.launch(main, her.id, "小红", true);
		UserHomeActivity home = open(UserHomeActivity.class);
		home.findViewById(R.id.his_post_btn).performClick();
		PostOrReplyActivity hisPosts = open(PostOrReplyActivity.class);
		assertEquals("小红的发表", hisPosts.getTitle().toString());
		// The home page of the other user lists only that user's topic.
		assertEquals(Collections.singletonList("她的帖子"), column(posts(hisPosts, 1), R.id.post_title_tv));
	}
}
