/*
 * Abstracts audio recording to a file path: callers register a RecorderEngineListener, then call
 * startRecord and stop, and receive prepared, start, stop, error and per-second progress
 * callbacks.
 */
package com.lanravio.rose.media;

/**
 * 录音引擎
 */
public interface RecorderEngine {

	void startRecord(String path);

	void stop();

	boolean isRecording();

	void setRecorderListener(RecorderEngineListener listener);

	/**
	 * 录音过程的回调, 都在主线程
	 */
	interface RecorderEngineListener {
		void onRecorderStreamError();

		void onRecorderStart();

		void onRecorderStop();

		/**
		 * 每秒一次, seconds为已录制的秒数
		 */
		void onRecorderProgress(int seconds);

		void onRecorderPrepared();
	}
}
