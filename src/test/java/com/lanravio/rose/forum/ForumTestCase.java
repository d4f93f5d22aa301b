package com.lanravio.rose.forum;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.lanravio.rose.R;

import com.lanravio.rose.chat.ChatTestCase;
import com.lanravio.rose.widget.LazyloadListView;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;

import rosestub.server.Store;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the forum tests: topics and replies in the stand-in's store, screens and their lists. */
public abstract class ForumTestCase extends ChatTestCase {

	/** A topic in the stand-in's store, as jzy059 leaves it. */
	protected static Store.TopicRecord topic(Store.UserRecord author, String channelId, String title) {
		Store store = server.getStore();
		synchronized (store) {
			Store.TopicRecord t = store.newTopic();
			t.channelId = channelId;
			t.userId = author.id;
			t.title = title;
			t.content = title + "的内容";
			t.time = "2015-06-01 12:00:00";
			return t;
		}
	}

	/** A reply to the topic on its next floor, as jzy060 leaves it. */
	protected static Store.ReplyRecord reply(Store.TopicRecord t, Store.UserRecord author, String content) {
		Store store = server.getStore();
		synchronized (store) {
			Store.ReplyRecord r = store.newReply(t);
			r.userId = author.id;
			r.content = content;
			r.type = "1";
			r.time = "2015-06-01 12:00:00";
			return r;
		}
	}

	/** The screen of the given class that was started last. */
	protected static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type, started(type)).setup().get();
	}

	protected static ListView listOf(Activity a, int id) {
		return ((LazyloadListView) a.findViewById(id)).getListView();
	}

	/** Scrolls to the last row above the footer, where the next page loads, and waits for it. */
	protected static void scrollToEnd(ListView list) {
		int count = list.getAdapter().getCount();
		list.setSelection(count - 2);
		waitFor("next page", () -> list.getAdapter().getCount() > count);
	}

	/** Taps a view that ignores a tap within 500 ms of another (ViewUtils.isFastDoubleClick). */
	protected static void tapLater(View v) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.performClick();
	}

	/** As if the user pulled the SwipeRefreshListView down. */
	protected static void pullToRefresh(View list) throws Exception {
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(list.findViewById(R.id.swipe_refresh_layout))).onRefresh();
	}

	protected static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	static void dump(android.view.View v, String ind) {
		String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
		System.out.println(ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + t);
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
			}
		}
	}
}
