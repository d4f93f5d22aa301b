/*
 * Plays the URL passed as the "url" extra full screen in a VideoView with standard media controls.
 * The activity closes when playback completes; on an error it shows a toast and closes too, and
 * onDestroy stops playback.
 */
package com.lanravio.rose.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lanravio.framework.activity.BaseActivity;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.rose.R;

/**
 * 全屏播放视频(网络地址或file://本地文件), 播完关闭
 */
public class RoseVideoPlayActivity extends BaseActivity {
	private VideoView videoView;

	@Override
	protected int getActivityTheme() {
		return android.R.style.Theme_Black_NoTitleBar_Fullscreen;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rose_video_play);

		videoView = (VideoView) findViewById(R.id.rose_video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				ToastMaster.shortToast(R.string.video_play_failed);
				finish();
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and does not call the completion listener.
				return true;
			}
		});
		// Uri.parse throws on a null string, so launch must be given a url.
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		videoView.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoView.stopPlayback();
	}

	/**
	 * userId为视频所属的用户, 看自己的视频时为null
	 */
	public static void launch(Context context, String url, String userId) {
		Intent intent = new Intent(context, RoseVideoPlayActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("user_id", userId);
		context.startActivity(intent);
	}
}
