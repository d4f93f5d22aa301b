/*
 * Records microphone audio to an AMR narrow-band file with MediaRecorder and tracks how long the
 * recording has run. startRecord configures and starts a new recorder and schedules a
 * once-per-second progress task; stop ends and releases the recorder and fixes the duration.
 * Elapsed time comes from SystemClock.elapsedRealtime, so changes to the wall clock do not affect
 * it. A recorder exists only between a successful start and stop, which is why getMaxAmplitude
 * checks recording first.
 */
package com.lanravio.rose.media;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lanravio.framework.utils.Logger;

/**
 * 用MediaRecorder把麦克风录成AMR(窄带)文件.
 * 在主线程调用, 回调也在主线程.
 */
public class RecordEngine implements RecorderEngine {
	private static final int PROGRESS_INTERVAL = 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaRecorder recorder;
	private RecorderEngineListener listener;
	private boolean recording;
	private long startTime;
	/** 最近一次录音的时长(毫秒), 录音中为已录制的时长 */
	private int tracedMillis;

	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if (!recording) {
				return;
			}
			if (listener != null) {
				// Progress is reported in whole elapsed seconds, rounded down.
				listener.onRecorderProgress(getTracedMillis() / 1000);
			}
			handler.postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	public RecordEngine(Context context) {
	}

	@Override
	public void setRecorderListener(RecorderEngineListener listener) {
		this.listener = listener;
	}

	/**
	 * 开始录音到path, 已在录音时先结束上一段
	 */
	@Override
	public void startRecord(String path) {
		if (recording) {
			stop();
		}
		// Resetting the previous duration here means a failed start leaves getTracedMillis at 0.
		tracedMillis = 0;
		recorder = new MediaRecorder();
		try {
			// MediaRecorder requires source, format, encoder, output file, prepare and start in
			// this order; a call out of order throws IllegalStateException.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			if (listener != null) {
				// onRecorderPrepared fires before start, so a start that then fails is followed by
				// onRecorderStreamError.
				listener.onRecorderPrepared();
			}
			recorder.start();
		} catch (Exception e) {
			// 没有麦克风权限或设备被占用
			Logger.e(Logger.TAG, "record failed: " + e);
			recorder.release();
			recorder = null;
			if (listener != null) {
				listener.onRecorderStreamError();
			}
			return;
		}
		recording = true;
		// startTime is taken only after start succeeds, so setup time is not counted.
		startTime = SystemClock.elapsedRealtime();
		if (listener != null) {
			listener.onRecorderStart();
		}
		handler.postDelayed(progressTask, PROGRESS_INTERVAL);
	}

	/**
	 * 结束录音, 之后getTracedMillis为这段录音的时长
	 */
	@Override
	public void stop() {
		if (!recording) {
			return;
		}
		// The duration is fixed before the recorder is stopped, so time spent stopping is
		// excluded.
		tracedMillis = (int) (SystemClock.elapsedRealtime() - startTime);
		recording = false;
		handler.removeCallbacks(progressTask);
		boolean failed = false;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 录音太短时MediaRecorder.stop会失败
			failed = true;
		}
		// The recorder is released whether or not stop succeeded.
		recorder.release();
		recorder = null;
		if (failed) {
			// 文件不可用, 按没录到处理
			tracedMillis = 0;
		}
		if (listener != null) {
			listener.onRecorderStop();
		}
	}

	@Override
	public boolean isRecording() {
		return recording;
	}

	/**
	 * 录音中为已录制的毫秒数, 结束后为整段录音的毫秒数
	 */
	public int getTracedMillis() {
		if (recording) {
			return (int) (SystemClock.elapsedRealtime() - startTime);
		}
		return tracedMillis;
	}

	/**
	 * 录音时长, 整秒(不足1秒按1秒)
	 */
	public int getTrackedSeconds() {
		int millis = getTracedMillis();
		// Example: 400 ms gives 1, 2500 ms gives 2, and 0 (nothing recorded, or a failed stop)
		// gives 0.
		return millis <= 0 ? 0 : Math.max(1, millis / 1000);
	}

	/**
	 * 上次调用以来的最大振幅, 0..32767
	 */
	public int getMaxAmplitude() {
		if (!recording) {
			return 0;
		}
		try {
			// MediaRecorder resets the peak on each call; a runtime error from the recorder is
			// reported as silence.
			return recorder.getMaxAmplitude();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public int getAudioSourceMax() {
		return MediaRecorder.getAudioSourceMax();
	}

	public interface OnRecordEndListener {
		void onRecordEnd(String filePath, long durationMs);
	}
}
