/*
 * Drives posting goods end to end: a camera photo, a photo picked from a fake media store album, a
 * recorded voice note, a price and a description. It then checks the stored record and that it
 * appears in the feed. A second test checks when submit becomes enabled and that a signed-out user
 * is sent to log in first. progressPolling snapshots the voice progress threads, so the first test
 * can check that none outlive the closed screen.
 */
package com.lanravio.rose.market;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.LoginActivity;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.activity.PhotoGridActivity;
import com.lanravio.rose.activity.PostGoodsActivity;
import com.lanravio.rose.widget.ProgressImageView;
import com.lanravio.rose.widget.SwipeRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostGoodsTest extends MarketTestCase {

	/** The phone's album: one picture, as the media store lists it. */
	public static class Album extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The single row supplies two values, an id and the picture path, so the caller's
			// projection must name exactly two columns or addRow fails.
			MatrixCursor cursor = new MatrixCursor(projection);
			// The picture is rewritten on every query, so the file exists whenever the grid reads
			// the path it gets.
			File picture = new File(getContext().getCacheDir(), "album.jpg");
			try {
				FileOutputStream out = new FileOutputStream(picture);
				Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (IOException e) {
				// A write failure becomes an AssertionError, so the test fails instead of seeing
				// an album row with no file.
				throw new AssertionError(e);
			}
			cursor.addRow(new Object[] { "1", picture.getAbsolutePath() });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Adds the album's picture through the photo grid screen. */
	private static void pickFromAlbum(PostGoodsActivity post) {
		// Registering under the media store's authority routes the photo grid's queries to Album.
		Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
		tap(post, R.id.add_image);
		choose(post.getString(R.string.photo_picking_album));
		Intent intent = started(PhotoGridActivity.class);
		// The grid opens with one photo already selected, the camera photo added before this call.
		assertEquals(1, intent.getParcelableArrayListExtra("selected_photo_list").size());
		PhotoGridActivity grid = open(PhotoGridActivity.class, intent);
		GridView photos = (GridView) grid.findViewById(R.id.photo_grid_view);
		// Selects the album's only picture. The right action then confirms, and the grid's result
		// is fed back to the post screen.
		photos.performItemClick(null, 0, 0);
		grid.getSupportedActionBar().getRightView().performClick();
		shadowOf(post).receiveResult(intent, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
	}

	/** The threads polling a voice progress now. */
	private static Set<Thread> progressPolling() {
		// Every thread the JVM reports is checked, and only live progress threads are kept, so two
		// snapshots can be compared.
		Set<Thread> threads = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof ProgressImageView.ProgressIncreasorThread && t.isAlive()) {
				threads.add(t);
			}
		}
		return threads;
	}

	private static PostGoodsActivity openPost() {
		// The intent that launch started is taken back and used to build the post screen.
		PostGoodsActivity.launch(host());
		return open(PostGoodsActivity.class, started(PostGoodsActivity.class));
	}

	/**
	 * A user signed in with gender 0 opens the post screen from the publish button and adds two
	 * photos, three seconds of voice, price 25 and a description. After submitting, the goods are
	 * found stored and shown in the feed after a refresh.
	 */
	@Test
	public void womanPostsGoodsWithTwoPhotosAndVoiceAndItShowsInTheFeed() throws Exception {
		Store.UserRecord me = signedIn("小美", 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main, R.id.publish);
		// Taken before the post screen exists, so a progress thread missing from this snapshot was
		// started by that screen.
		Set<Thread> polling = progressPolling();
		ActivityController<PostGoodsActivity> screen = Robolectric.buildActivity(PostGoodsActivity.class,
				started(PostGoodsActivity.class)).setup();
		PostGoodsActivity post = screen.get();
		takePhoto(post);
		pickFromAlbum(post);
		recordVoice(post, 3);
		assertTrue(enterPrice(post, "25"));
		assertEquals("¥25", ((TextView) post.findViewById(R.id.price)).getText().toString());
		type(post, R.id.description_input, "九成新的包");
		tap(post, R.id.submit);
		waitFor("posted", post::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// the recording's progress stops polling once the closed screen is gone
		screen.pause().stop().destroy();
		// Passes once every live progress thread is one that was already alive before the post
		// screen opened.
		waitFor("progress polling ended", () -> polling.containsAll(progressPolling()));

		// The record's picture field joins both uploads with @X@. The small URLs mirror the big
		// ones with _s.jpg in place of _b.jpg, and the voice length is the 3 seconds held.
		Store.GoodsRecord g = server.getStore().goodsList().get(0);
		assertEquals(me.id, g.userId);
		assertEquals("九成新的包", g.remark);
		// A delta of 0 means the stored price must be exactly 25.
		assertEquals(25, g.itemsPrice, 0);
		String[] pictures = g.pBUrl.split("@X@");
		assertEquals(2, pictures.length);
		assertEquals(g.pBUrl.replace("_b.jpg", "_s.jpg"), g.pSUrl);
		assertTrue(g.voiceUrl.endsWith(".amr"));
		assertEquals(3, g.voiceLength);

		SwipeRefreshListView home = (SwipeRefreshListView) main.findViewById(R.id.home_list);
		pullToRefresh(home);
		waitFor("in the feed", () -> shownTexts(home).contains("九成新的包"));
	}

	/**
	 * A signed-out user with gender 0 is sent to log in by the publish button. After signing in,
	 * submit stays disabled until there is a non-blank description, an accepted price and at least
	 * one photo.
	 */
	@Test
	public void submitWaitsForDescriptionPriceAndPhotoAndVisitorsLogInFirst() throws Exception {
		// 退出登录的女性用户还是游客: 发布按钮去登录
		User.get().storeGender(0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main, R.id.publish);
		started(LoginActivity.class);

		signedIn("小美", 0);
		PostGoodsActivity post = openPost();
		View submit = post.findViewById(R.id.submit);
		// Prices 0 and 1.5 leave the price screen's confirm disabled, so enterPrice returns false
		// and no price is set.
		assertFalse(enterPrice(post, "0"));
		assertFalse(enterPrice(post, "1.5"));
		type(post, R.id.description_input, "说明");
		takePhoto(post);
		assertFalse(submit.isEnabled());
		assertTrue(enterPrice(post, "8"));
		assertTrue(submit.isEnabled());
		// A description of only spaces counts as empty and disables submit again.
		type(post, R.id.description_input, "  ");
		assertFalse(submit.isEnabled());
		type(post, R.id.description_input, "说明");
		assertTrue(submit.isEnabled());
		// 删掉唯一的照片后不能发布
		tap(((ViewGroup) post.findViewById(R.id.photo_grid)).getChildAt(0), R.id.item_delete_icon);
		assertFalse(submit.isEnabled());
	}
}
