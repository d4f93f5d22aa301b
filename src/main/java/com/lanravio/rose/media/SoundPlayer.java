/*
 * Plays one local audio file with a fresh MediaPlayer for each play call, starting it once
 * asynchronous preparation finishes. Every callback checks that its MediaPlayer is still the
 * current one, so events from a released or replaced player are dropped. end releases the player
 * and then tells the listener.
 */
package com.lanravio.rose.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.lanravio.framework.utils.Logger;

/**
 * 播放一段本地语音, 播完(或播放失败)时通知OnPlayEndListener.
 * release主动停止时不通知.
 */
public class SoundPlayer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String path;
	private MediaPlayer player;
	private OnPlayEndListener onPlayEndListener;

	public SoundPlayer(String path) {
		this.path = path;
	}

	public void setOnPlayEndListener(OnPlayEndListener l) {
		onPlayEndListener = l;
	}

	public void play() {
		release();
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (mp == player) {
					mp.start();
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mp == player) {
					end();
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (mp == player) {
					Logger.e(Logger.TAG, "play error " + what + "," + extra + ": " + path);
					end();
				}
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		try {
			player.setDataSource(path);
			player.prepareAsync();
		} catch (Exception e) {
			Logger.e(Logger.TAG, "play failed: " + e);
			// 调用方在play之后才设置监听, 所以稍后再通知
			final MediaPlayer failed = player;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (failed == player) {
						end();
					}
				}
			});
		}
	}

	/**
	 * 停止并释放, 不通知OnPlayEndListener
	 */
	public void release() {
		if (player != null) {
			MediaPlayer mp = player;
			player = null;
			mp.release();
		}
	}

	private void end() {
		// The player is released before the listener is notified, so the listener may call play
		// again from its callback.
		release();
		if (onPlayEndListener != null) {
			onPlayEndListener.onPlayEnd();
		}
	}

	public interface OnPlayEndListener {
		void onPlayEnd();
	}
}
