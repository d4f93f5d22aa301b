/*
 * Tests posting a topic from a channel screen. One test sends a titled topic with a camera photo
 * and checks that it tops the channel list. It also checks that the store holds it with the right
 * author, channel and image URLs. The other test shows that the send button appears only once both
 * title and content are filled in.
 */
package com.lanravio.rose.forum;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lanravio.rose.R;
import com.lanravio.rose.activity.PostTopicActivity;
import com.lanravio.rose.activity.TopicListActivity;
import com.lanravio.rose.api.entity.Channel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PostTopicTest extends ForumTestCase {

	/**
	 * Builds the channel screen from a Channel extra, with the id that the topics are stored
	 * under.
	 */
	private static TopicListActivity channel(String id, String title) {
		Channel channel = new Channel(id);
		channel.setChannel_title(title);
		Intent intent = new Intent(app(), TopicListActivity.class).putExtra("channel", channel);
		return Robolectric.buildActivity(TopicListActivity.class, intent).setup().get();
	}

	@Test
	public void postTopicWithPhotoShowsAtTopOfChannel() throws Exception {
		Store.UserRecord me = account("小明", 1);
		// The seeded topic gives the list a row to await, so the new topic can be seen landing
		// above it.
		topic(me, "7", "旧话题");
		signIn(me);
		TopicListActivity topics = channel("7", "读书");
		ListView list = listOf(topics, R.id.topic_list);
		waitFor("topics", () -> column(list, R.id.post_title_tv).contains("旧话题"));

		PostTopicActivity post = postWithPhoto(topics, "新书", "推荐一本书");
		waitFor("posted", post::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// The new topic is expected at index 0, above the older one.
		waitFor("shown on top", () -> "新书".equals(column(list, R.id.post_title_tv).get(0)));
		assertEquals("推荐一本书", column(list, R.id.post_content_tv).get(0));
		// The store is locked as in the seeding helpers while its last topic is read.
		synchronized (server.getStore()) {
			Store.TopicRecord t = server.getStore().topics.get(server.getStore().topics.size() - 1);
			assertEquals(me.id, t.userId);
			assertEquals("7", t.channelId);
			// The large image URL points at the local server's files, named f plus digits with _b.
			assertTrue(t.imgB, t.imgB.matches("http://127.0.0.1:\\d+/redRose/files/f\\d+_b.jpg"));
			// The small image has the same URL with _b changed to _s.
			assertEquals(t.imgB.replace("_b", "_s"), t.imgS);
		}
	}

	@Test
	public void emptyTitleOrContentCannotBeSent() {
		signIn(account("小明", 1));
		channel("7", "读书").getSupportedActionBar().getRightView().performClick();
		PostTopicActivity post = open(PostTopicActivity.class);
		EditText title = (EditText) post.findViewById(R.id.post_title_et);
		EditText content = (EditText) post.findViewById(R.id.post_content_et);
		content.setText("只有内容");
		// With content but no title, the send button stays hidden.
		assertFalse(shown(post.getSupportedActionBar().getRightView()));
		title.setText("只有标题");
		content.setText("");
		// With a title but empty content, it is still hidden.
		assertFalse(shown(post.getSupportedActionBar().getRightView()));
		content.setText("有了内容");
		assertTrue(shown(post.getSupportedActionBar().getRightView()));
	}
}
