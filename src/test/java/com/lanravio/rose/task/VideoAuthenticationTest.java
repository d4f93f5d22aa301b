/*
 * Exercises video authentication from the profile screen: recording on a front camera added to
 * ShadowCamera, the upload, then the review state as the authentication screen, the profile, the
 * store record and User show it. The second test sets each review state locally and checks which
 * tip and buttons the authentication screen shows.
 */
package com.lanravio.rose.task;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.account.AccountTestCase;
import com.lanravio.rose.activity.ProfileActivity;
import com.lanravio.rose.activity.RoseVideoPlayActivity;
import com.lanravio.rose.activity.VideoAuthenticationActivity;
import com.lanravio.rose.activity.VideoRecordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video authentication: recording from the profile's video line, the upload, the review states and playing it. */
public class VideoAuthenticationTest extends AccountTestCase {

	private static String shownText(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * isShown is false if the view or any of its ancestors is not visible, so views inside a
	 * hidden layout also count as not shown.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	/** Records 6 seconds on the device's front camera; the camera writes the video where the recorder was told. */
	private static void record(VideoRecordActivity recording) throws Exception {
		tap(recording, R.id.video_record_btn);
		// The recorder is a private field read by reflection; its shadow gives the path the
		// recorder was told to write to.
		Field recorder = VideoRecordActivity.class.getDeclaredField("recorder");
		recorder.setAccessible(true);
		FileOutputStream video = new FileOutputStream(shadowOf((MediaRecorder) recorder.get(recording)).getOutputPath());
		// 4096 zero bytes are written to that path so the upload has a non-empty file.
		video.write(new byte[4096]);
		video.close();
		// Idling the main looper for six seconds lets the time-driven recording code run before
		// the second tap stops it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		tap(recording, R.id.video_record_btn);
	}

	@Test
	public void recordedVideoUploadsWaitsForReviewAndPlays() throws Exception {
		Store.UserRecord u = signedIn("小红", 0);
		ProfileActivity profile = fromMeTab(R.id.edit_lay, ProfileActivity.class);
		tap(profile, R.id.video_layout);

		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Camera 0 is registered as front facing before the recording screen opens, so a front
		// camera is there when it looks.
		ShadowCamera.addCameraInfo(0, front);
		VideoRecordActivity recording = open(VideoRecordActivity.class, started(VideoRecordActivity.class));
		record(recording);
		waitFor("recorded", recording::isFinishing);
		VideoAuthenticationActivity auth = open(VideoAuthenticationActivity.class, started(VideoAuthenticationActivity.class));
		assertTrue(shown(auth, R.id.up_load_btn) && shown(auth, R.id.re_record_btn) && !shown(auth, R.id.auth_tips_tv));

		tap(auth, R.id.up_load_btn);
		waitFor("uploaded", () -> shown(auth, R.id.auth_tips_tv));
		assertEquals("认证审核中，请耐心等待", shownText(auth, R.id.auth_tips_tv));
		// After the upload the whole button layout is gone, not just the two buttons; the store
		// marks the video as under review, and the client's video url matches the store's.
		assertEquals(View.GONE, auth.findViewById(R.id.btn_layout).getVisibility());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals(User.AUTHING, u.videoAuth);
		assertEquals(u.videoUrl, User.get().getVideoUrl());
		assertEquals("审核中", shownText(profile, R.id.video_tv));

		auth.findViewById(R.id.go_play_video_layout).performClick();
		RoseVideoPlayActivity play = open(RoseVideoPlayActivity.class, started(RoseVideoPlayActivity.class));
		ShadowVideoView video = shadowOf((VideoView) play.findViewById(R.id.rose_video_view));
		assertEquals("file:///" + User.get().getLocalVideoUrl(), video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(play.isFinishing());
	}

	@Test
	public void eachReviewStateShowsItsTextAndButtons() {
		// none, passed, under review, failed
		String[] tips = { null, "已通过视频认证", "认证审核中，请耐心等待", "审核失败，请重新录制" };
		// tips is indexed by state, so this loop needs the constants to run from NOT_AUTHED to
		// NOT_PASS_AUTH in the order the array lists them. Re-record is hidden only while under
		// review, and upload is shown only for none and for failed.
		for (int state = User.NOT_AUTHED; state <= User.NOT_PASS_AUTH; state++) {
			User.get().storeVideoAuth(state);
			VideoAuthenticationActivity.launch(host(), null);
			VideoAuthenticationActivity auth = open(VideoAuthenticationActivity.class, started(VideoAuthenticationActivity.class));
			assertEquals(tips[state] != null, shown(auth, R.id.auth_tips_tv));
			if (tips[state] != null) {
				assertEquals(tips[state], shownText(auth, R.id.auth_tips_tv));
			}
			assertEquals(state != User.AUTHING, shown(auth, R.id.re_record_btn));
			assertEquals(state == User.NOT_AUTHED || state == User.NOT_PASS_AUTH, shown(auth, R.id.up_load_btn));
		}
	}
}
