/*
 * Plays one audio path or URL at a time with MediaPlayer and reports to a PlayerEngineListener on
 * the main thread. open only stores the path. play creates a fresh player, prepares it
 * asynchronously and starts it in onPrepared, after which progressTask reports the position once a
 * second. stop, completion and errors all end in release, which clears the flags, cancels
 * progressTask and discards the player, so the next play starts over with a new instance.
 */
package com.lanravio.rose.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.lanravio.framework.utils.Logger;

/**
 * 用MediaPlayer播放本地文件或网络地址的音频.
 * open只记下地址, 每次play都重新准备, 所以可以反复play/stop.
 */
public class PlayerEngineImpl {
	private static final int PROGRESS_INTERVAL = 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlayerEngineListener listener;
	private String path;
	private MediaPlayer player;
	/** 准备中或播放中 */
	private boolean playing;
	private boolean prepared;

	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			// The flags are re-checked on every tick, so a post still pending when playback ends
			// just stops the loop.
			if (!playing || !prepared) {
				return;
			}
			if (listener != null) {
				listener.onPlayerProgress(getCurrentPlaying());
			}
			handler.postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	public void setListener(PlayerEngineListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置要播放的文件路径或url, 正在播放时先停止
	 */
	public void open(String path) {
		if (playing) {
			stop();
		}
		this.path = path;
	}

	public void play() {
		if (playing || path == null) {
			return;
		}
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Each callback ignores events from a player that has already been released and
				// replaced, e.g. a late onPrepared arriving after stop.
				if (mp != player) {
					return;
				}
				prepared = true;
				if (listener != null) {
					listener.onPlayerPrepared(mp.getDuration());
				}
				mp.start();
				if (listener != null) {
					listener.onPlayerStart();
				}
				// Progress ticks begin only once playback has started, with the first one a second
				// after start.
				handler.postDelayed(progressTask, PROGRESS_INTERVAL);
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mp == player) {
					stop();
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (mp == player) {
					Logger.e(Logger.TAG, "play error " + what + "," + extra + ": " + path);
					fail();
				}
				// Returning true marks the error as handled, so MediaPlayer does not also call
				// onCompletion.
				return true;
			}
		});
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (mp == player && listener != null) {
					listener.onPlayerBuffering(percent);
				}
			}
		});
		// playing is set before prepareAsync, so a second play during preparation is ignored.
		playing = true;
		prepared = false;
		try {
			player.setDataSource(path);
			player.prepareAsync();
		} catch (Exception e) {
			Logger.e(Logger.TAG, "play failed: " + e);
			// A bad path or source fails here synchronously, so onPlayerStreamError arrives before
			// play returns.
			fail();
		}
	}

	/**
	 * 停止并释放播放器, 没在播放时什么都不做
	 */
	public void stop() {
		if (!playing) {
			return;
		}
		release();
		if (listener != null) {
			listener.onPlayerStop();
		}
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * 当前播放到的毫秒数, 没在播放时为0
	 */
	public int getCurrentPlaying() {
		if (playing && prepared) {
			// prepared is required as well, so getCurrentPosition is only ever asked of a prepared
			// player.
			return player.getCurrentPosition();
		}
		return 0;
	}

	private void fail() {
		release();
		if (listener != null) {
			listener.onPlayerStreamError();
		}
	}

	private void release() {
		playing = false;
		prepared = false;
		handler.removeCallbacks(progressTask);
		if (player != null) {
			MediaPlayer mp = player;
			// player is cleared before release, so callbacks from the old instance fail their mp
			// == player checks.
			player = null;
			mp.release();
		}
	}
}
