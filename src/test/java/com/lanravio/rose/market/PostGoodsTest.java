package com.lanravio.rose.market;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.lanravio.rose.R;
import com.lanravio.rose.account.AccountTestCase;
import com.lanravio.rose.activity.LoginActivity;
import com.lanravio.rose.activity.MainActivity;
import com.lanravio.rose.activity.PostGoodsActivity;
import com.lanravio.rose.activity.PriceInputActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.time.Duration;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostGoodsTest extends AccountTestCase {

	@Test
	public void femalePostsGoodsWithTwoPhotosAndVoice() throws Exception {
		Store.UserRecord u = account(newPhone(), "secret1", 1);
		u.gender = 0;
		u.nickName = "小美";
		LoginActivity login = logIn(u.phone, "secret1", false);
		waitFor("login", login::isFinishing);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(200);
		View publish = main.findViewById(R.id.publish);
		assertEquals(View.VISIBLE, publish.getVisibility());
		publish.performClick();
		PostGoodsActivity post = open(PostGoodsActivity.class, started(PostGoodsActivity.class));
		// two photos from the camera
		for (int i = 0; i < 2; i++) {
			post.findViewById(R.id.add_image).performClick();
			ShadowDialog.getLatestDialog();
			android.app.Dialog d = ShadowDialog.getLatestDialog();
			android.view.ViewGroup root = (android.view.ViewGroup) d.findViewById(android.R.id.content);
			android.view.ViewGroup list = (android.view.ViewGroup) root.getChildAt(0);
			list.getChildAt(0).performClick();
			Intent camera = shadowOf(post).getNextStartedActivity();
			Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			OutputStream os = new java.io.FileOutputStream(new java.io.File(com.lanravio.rose.RoseApplication.getInstance().getUploadCacheDir(), out.getLastPathSegment()));
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
			os.close();
			shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
		}
		// voice
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		View voice = post.findViewById(R.id.voice_animator);
		long t = SystemClock.uptimeMillis();
		voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		t = SystemClock.uptimeMillis();
		voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		// price
		post.findViewById(R.id.price_layout).performClick();
		Intent priceIntent = started(PriceInputActivity.class);
		PriceInputActivity price = open(PriceInputActivity.class, priceIntent);
		type(price, R.id.input, "25");
		tap(price, R.id.confirm);
		shadowOf(post).receiveResult(priceIntent, Activity.RESULT_OK, shadowOf(price).getResultIntent());
		type(post, R.id.description_input, "九成新的包");
		assertTrue(post.findViewById(R.id.submit).isEnabled());
		tap(post, R.id.submit);
		waitFor("posted", post::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		Store.GoodsRecord g = server.getStore().goodsList().get(0);
		System.out.println("GOODS " + g.pBUrl + " | " + g.pSUrl + " | " + g.voiceUrl + " " + g.voiceLength + " " + g.itemsPrice + " " + g.remark);
	}
}
