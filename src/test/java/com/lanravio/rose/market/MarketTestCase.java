package com.lanravio.rose.market;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.account.AccountTestCase;
import com.lanravio.rose.activity.PostGoodsActivity;
import com.lanravio.rose.activity.PriceInputActivity;
import com.lanravio.rose.widget.SwipeRefreshListView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import rosestub.server.Store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the market tests: a logged-in seller or buyer, goods on the stand-in, the post screen's inputs. */
public abstract class MarketTestCase extends AccountTestCase {

	/** Goods of the seller on the market, with one picture and a voice note of 5 s. */
	public static Store.GoodsRecord goods(Store.UserRecord seller, String remark, int price) {
		Store.GoodsRecord g = new Store.GoodsRecord();
		g.userId = seller.id;
		g.remark = remark;
		g.itemsPrice = price;
		String url = "http://127.0.0.1:" + server.getHttpPort() + "/redRose/files/" + remark;
		g.pBUrl = url + "_b.jpg";
		g.pSUrl = url + "_s.jpg";
		g.voiceUrl = url + ".amr";
		g.voiceLength = 5;
		return server.getStore().addGoods(g);
	}

	/** Moves a finger over the view in ten steps, then lets a second pass. */
	protected static void drag(View v, float fromX, float fromY, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX, toY, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Pulls the list down until it refreshes. */
	protected static void pullToRefresh(SwipeRefreshListView list) throws Exception {
		list.getListView().setSelection(0);
		settle(100);
		drag(list, 100, 20, 100, 400);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.swipe_refresh_layout);
		assertTrue(swipe.isRefreshing());
		// The host draws no frames: report the end of the spinner's animation as drawing would.
		Field circle = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
		circle.setAccessible(true);
		Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
		animationEnd.setAccessible(true);
		animationEnd.invoke(circle.get(swipe));
	}

	/** Taps the item of the bottom option dialog that shows the text. */
	protected static void choose(String item) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup options = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < options.getChildCount(); i++) {
			View v = options.getChildAt(i);
			if (v instanceof TextView && item.equals(((TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no option " + item);
	}

	/** Adds a photo with the camera: the camera writes a picture where it was asked to. */
	protected static void takePhoto(PostGoodsActivity post) throws Exception {
		tap(post, R.id.add_image);
		choose(post.getString(R.string.photo_picking_camera));
		Intent camera = shadowOf(post).getNextStartedActivity();
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream out = new FileOutputStream(new File(RoseApplication.getInstance().getUploadCacheDir(),
				output.getLastPathSegment()));
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Holds the voice tile for the given time (the host's microphone records nothing). */
	protected static void recordVoice(PostGoodsActivity post, int seconds) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		View voice = post.findViewById(R.id.voice_animator);
		long t = SystemClock.uptimeMillis();
		voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		t = SystemClock.uptimeMillis();
		voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** Types the price on the price screen; returns whether it could be confirmed. */
	protected static boolean enterPrice(PostGoodsActivity post, String price) {
		tap(post, R.id.price_layout);
		Intent intent = started(PriceInputActivity.class);
		PriceInputActivity input = open(PriceInputActivity.class, intent);
		type(input, R.id.input, price);
		if (!input.findViewById(R.id.confirm).isEnabled()) {
			return false;
		}
		tap(input, R.id.confirm);
		shadowOf(post).receiveResult(intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
		return true;
	}
}
