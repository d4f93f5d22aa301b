package com.lanravio.rose.forum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravio.framework.BaseApplaction;
import com.lanravio.framework.utils.ViewUtils;
import com.lanravio.rose.R;
import com.lanravio.rose.activity.PostTopicActivity;
import com.lanravio.rose.activity.TopicListActivity;
import com.lanravio.rose.chat.ChatTestCase;
import com.lanravio.rose.widget.LazyloadListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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

	/** Taps a view that ignores a tap within 500 ms of another (ViewUtils.isFastDoubleClick), as if a while had passed. */
	protected static void tapLater(View v) throws Exception {
		Field last = ViewUtils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		last.setLong(null, -1000);
		v.performClick();
	}

	/** Plays the camera that the screen started: it takes a photo and returns. */
	protected static void cameraReturnsPhoto(Activity screen) throws IOException {
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// content://…fileprovider/upload/<name> is <name> in the upload cache
		FileOutputStream out = new FileOutputStream(new File(BaseApplaction.getInstance().getUploadCacheDir(), output.getLastPathSegment()));
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Opens the post screen of the channel, writes the topic with a photo from the camera and sends it. */
	protected static PostTopicActivity postWithPhoto(TopicListActivity channel, String title, String content) throws IOException {
		channel.getSupportedActionBar().getRightView().performClick();
		PostTopicActivity post = open(PostTopicActivity.class);
		((EditText) post.findViewById(R.id.post_title_et)).setText(title);
		((EditText) post.findViewById(R.id.post_content_et)).setText(content);
		post.findViewById(R.id.add_image).performClick();
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();
		cameraReturnsPhoto(post);
		post.getSupportedActionBar().getRightView().performClick();
		return post;
	}

	/** As if the user pulled the SwipeRefreshListView down. */
	protected static void pullToRefresh(View list) throws Exception {
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(list.findViewById(R.id.swipe_refresh_layout))).onRefresh();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of the TextViews with the given ids under root. */
	protected static List<String> shownTexts(View root, int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int id : ids) {
			texts.add(((TextView) root.findViewById(id)).getText().toString());
		}
		return texts;
	}
}
