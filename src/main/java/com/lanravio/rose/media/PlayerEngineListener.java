/*
 * Receives playback events from PlayerEngineImpl; progress is given in milliseconds and buffering
 * in percent.
 */
package com.lanravio.rose.media;

/**
 * 播放过程的回调, 都在主线程
 */
public interface PlayerEngineListener {
	void onPlayerStreamError();

	void onPlayerStop();

	void onPlayerPause();

	/**
	 * 开始播放
	 */
	boolean onPlayerStart();

	/**
	 * 准备完成, duration为总时长(毫秒)
	 */
	void onPlayerPrepared(int duration);

	/**
	 * 每秒一次, 当前播放到的毫秒数
	 */
	void onPlayerProgress(int progress);

	void onPlayerBuffering(int percent);
}
