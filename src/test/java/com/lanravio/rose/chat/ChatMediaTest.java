/*
 * Tests media in a chat between the signed-in user and a second XMPP connection that plays the
 * other user. A picture chosen from the album is sent with an upload-progress row and arrives as a
 * URL the server serves; a received picture opens the photo pager. Voice clips are recorded by
 * holding the record button while the main looper is advanced by hand, and are played on both
 * sides. Too-short or slid-away recordings send nothing. A long press copies a text, and tapping
 * the avatar opens the other user's page.
 */
package com.lanravio.rose.chat;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravio.rose.R;
import com.lanravio.rose.activity.ChatActivity;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.activity.PhotoPagerActivity;
import com.lanravio.rose.activity.UserHomeActivity;
import com.lanravio.rose.db.provider.ChatMessage;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pictures, voice clips and copying a text in a chat. */
public class ChatMediaTest extends ChatTestCase {

	/** A new view of the chat's last message. */
	private static View lastRow(ListView list) {
		// A null convertView makes the adapter build a new row from its current data, rather than
		// reuse a view the list drew earlier that may be stale.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}


	@Test
	public void sendPictureFromAlbumAndOpenReceivedOne() throws Exception {
		Store.UserRecord me = account("小明", 1);
		Store.UserRecord her = account("小红", 0);
		signIn(me);
		MainActivity main = startMain(-1);
		XMPPConnection elsewhere = elsewhere(her.id, "other");
		PacketCollector received = chats(elsewhere);
		ChatActivity chat = openChat(main, her).get();

		chat.findViewById(R.id.ext_plus_btn).performClick();
		chat.findViewById(R.id.chat_take_picture).performClick();
		// The album pick must be started for a result with ACTION_PICK on the external images URI;
		// the test answers it with a real 64x48 JPEG written to the cache dir.
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		File picture = new File(app().getCacheDir(), "album.jpg");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		ListView list = (ListView) chat.findViewById(R.id.chat_listView);
		// Right after the result the row is in its sending state: image, sending bar and progress
		// text at 0%.
		View sending = lastRow(list);
		assertTrue(shown(sending.findViewById(R.id.chatting_content_iv)));
		assertTrue(shown(sending.findViewById(R.id.sending_bar)));
		TextView progress = (TextView) sending.findViewById(R.id.chatting_content_itv);
		assertTrue(shown(progress));
		assertEquals("0%", progress.getText().toString());

		ChatMessage sent = new ChatMessage(next(received));
		assertEquals(1, sent.getContentType());
		// The sent message's body is a URL, and a 200 answer shows the upload reached the server.
		assertEquals(200, ((HttpURLConnection) new URL(sent.getBody()).openConnection()).getResponseCode());
		waitFor("sent", () -> history(me, her).size() == 1 && history(me, her).get(0).getStatus() == 1);
		// Once history shows status 1, the redrawn row must have dropped both the sending bar and
		// the progress text.
		waitFor("row drawn as sent", () -> !shown(lastRow(list).findViewById(R.id.sending_bar)) && !shown(lastRow(list).findViewById(R.id.chatting_content_itv)));

		// 对方发来的图片显示为缩略图, 点开是大图
		say(elsewhere, me.id, 1, sent.getBody(), 0);
		waitFor("picture received", () -> history(me, her).size() == 2);
		settle(100);
		View got = lastRow(list);
		assertTrue(shown(got.findViewById(R.id.chatting_content_iv)));
		got.findViewById(R.id.chatting_content_iv).performClick();
		Intent pager = started(PhotoPagerActivity.class);
		ArrayList<String> urls = pager.getStringArrayListExtra("big_urls");
		// The pager gets both pictures in the chat, and index points at the tapped one, the second
		// of two, hence "2/2".
		assertEquals(2, urls.size());
		assertEquals(sent.getBody(), urls.get(pager.getIntExtra("index", -1)));
		PhotoPagerActivity photos = Robolectric.buildActivity(PhotoPagerActivity.class, pager).setup().get();
		assertEquals("2/2", ((TextView) photos.findViewById(R.id.photo_pager_index)).getText().toString());
	}

	private static void touch(View v, int action, float x) {
		// Unlike press in the flowers test, this event is not recycled after dispatch.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
	}

	/** Holds the record button for millis, sliding to x before letting go (the phone has an SD card). */
	private static void record(ChatActivity chat, long millis, float x) {
		// Storage is marked mounted before touching the button; the finger goes down at x 10, is
		// held for millis of looper time, then moves and lifts at x, and x 1000 slides away.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		View button = chat.findViewById(R.id.record_start_btn);
		touch(button, MotionEvent.ACTION_DOWN, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		touch(button, MotionEvent.ACTION_MOVE, x);
		touch(button, MotionEvent.ACTION_UP, x);
	}

	private static boolean playing(View row) {
		// A running animation on play_recording is how these tests tell that a row is playing.
		return ((AnimationDrawable) ((ImageView) row.findViewById(R.id.play_recording)).getDrawable()).isRunning();
	}

	@Test
	public void recordVoiceClipAndPlayItOnBothSides() throws Exception {
		// Every media source reports a 2000 ms duration, so playback can start in the test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		Store.UserRecord me = account("小明", 1);
		Store.UserRecord her = account("小红", 0);
		signIn(me);
		MainActivity main = startMain(-1);
		XMPPConnection elsewhere = elsewhere(her.id, "other");
		PacketCollector received = chats(elsewhere);
		ChatActivity chat = openChat(main, her).get();
		ListView list = (ListView) chat.findViewById(R.id.chat_listView);

		chat.findViewById(R.id.fun_btn).performClick();
		// Held 2600 ms without sliding; the clip arrives as content type 2 with length 2, and the
		// row's label reads 2".
		record(chat, 2600, 10);
		ChatMessage sent = new ChatMessage(next(received));
		assertEquals(2, sent.getContentType());
		assertEquals(2, sent.getLength());
		waitFor("sent", () -> history(me, her).size() == 1 && history(me, her).get(0).getStatus() == 1);
		View mine = lastRow(list);
		assertEquals("2\"", ((TextView) mine.findViewById(R.id.recording_duration)).getText().toString());
		mine.findViewById(R.id.recording_layout).performClick();
		assertTrue(playing(lastRow(list)));

		// 对方发来的语音: 未播放有红点, 点一下先下载再播放
		say(elsewhere, me.id, 2, sent.getBody(), 2);
		waitFor("clip received", () -> history(me, her).size() == 2);
		settle(100);
		View hers = lastRow(list);
		assertTrue(shown(hers.findViewById(R.id.unread_message_mark)));
		assertTrue(!playing(hers));
		hers.findViewById(R.id.recording_layout).performClick();
		waitFor("downloaded and playing", () -> playing(lastRow(list)));
		// Playing her clip leaves my row stopped and clears the unread mark, and the newest
		// history entry gets status 5.
		assertTrue(!playing(list.getAdapter().getView(list.getAdapter().getCount() - 2, null, list)));
		assertTrue(!shown(lastRow(list).findViewById(R.id.unread_message_mark)));
		assertEquals(5, history(me, her).get(0).getStatus());
	}

	@Test
	public void tooShortOrSlidAwayRecordingIsNotSent() throws Exception {
		Store.UserRecord me = account("小明", 1);
		Store.UserRecord her = account("小红", 0);
		signIn(me);
		ChatActivity chat = openChat(startMain(-1), her).get();
		chat.findViewById(R.id.fun_btn).performClick();

		// 400 ms is refused as too short, and 3000 ms ending at x 1000 is cancelled; neither is
		// saved, nor queued offline for her.
		record(chat, 400, 10);
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
		record(chat, 3000, 1000);
		assertEquals("取消录音", ShadowToast.getTextOfLatestToast());
		settle(500);
		assertEquals(0, history(me, her).size());
		assertEquals(0, server.getXmpp().offlineCount(her.id));
	}

	@Test
	public void longPressCopiesTextAndAvatarOpensHerPage() throws Exception {
		Store.UserRecord me = account("小明", 1);
		Store.UserRecord her = account("小红", 0);
		signIn(me);
		ChatActivity chat = openChat(startMain(-1), her).get();
		say(elsewhere(her.id, "other"), me.id, "地址是人民路8号");
		ListView list = (ListView) chat.findViewById(R.id.chat_listView);
		// The row is found by its text, so the test waits until the adapter holds it.
		waitFor("shown", () -> row(list, R.id.chatting_content_itv, "地址是人民路8号") != null);

		View row = row(list, R.id.chatting_content_itv, "地址是人民路8号");
		row.performLongClick();
		// The long press opens a dialog whose pop_view copies the message text to the clipboard.
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_view).performClick();
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("地址是人民路8号", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// 点对方头像: 她的主页
		row.findViewById(R.id.chat_avatar).performClick();
		assertEquals(her.id, started(UserHomeActivity.class).getStringExtra("user_id"));
	}
}
