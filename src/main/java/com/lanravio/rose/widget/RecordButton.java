/*
 * Records voice to a new .amr file through a RecordEngine and shows the input level as the
 * button's progress. startRecord checks storage, creates the file, wires the engine callbacks and
 * begins a Handler loop that samples amplitude every 500 ms. stopRecord stops the engine, ends
 * that loop and zeroes progress. cancleRecord sets a flag first so that the stop callback does not
 * hand the file to the OnRecordEndListener.
 */
package com.lanravio.rose.widget;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Toast;

import com.lanravio.framework.utils.Logger;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.media.RecordEngine;
import com.lanravio.rose.media.RecorderEngine;

import java.io.File;
import java.io.IOException;

public class RecordButton extends VoiceButton {
	public static final int NORMAL = 0x01;
	public static final int RECORD = 0x02;
	public static final int MSG_GETVOLUME = 1;
	private RecordEngine recordEngine;
	private Context context;
	/**
	 * Top of the amplitude scale, the largest 16-bit signed value, used to map getMaxAmplitude to
	 * 0..100.
	 */
	private int max = 32767;
	private OnRecordProgress onRecordProgress ;
	private RecordEngine.OnRecordEndListener listener;
	/**
	 * Set to true only by cancleRecord and cleared again at each startRecord.
	 */
	private boolean cancle;

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RecordButton(Context context) {
		super(context);
		init(context);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context c) {
		context = c;
	}

	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GETVOLUME:
				if(recordEngine!=null){
					// Scales amplitude to a percentage with integer maths: 16384 gives
					// 1638400/32767 = 50, and min caps louder readings at 100.
					int progress = Math.min(100, recordEngine.getMaxAmplitude()
							* 100 / max);
					Logger.v("getAudioSourceMax:",recordEngine.getAudioSourceMax() + "");
					Logger.v("getMaxAmplitude:",recordEngine.getMaxAmplitude() + "");
					setProgress(progress);
				}
				// Reschedules itself even when no engine exists, so the loop runs until stopRecord
				// removes pending messages.
				mHandler.sendEmptyMessageDelayed(MSG_GETVOLUME, 500);
				break;

			default:
				break;
			}
			return false;
		}
	});

	public void startRecord() {
		cancle = false;
		// Without mounted external storage, nothing is created and no volume loop starts.
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, R.string.plz_sd, Toast.LENGTH_SHORT).show();
			return;
		}

		File parentDir = RoseApplication.getInstance().getUploadCacheDir();
		if (!parentDir.exists()) {
			parentDir.mkdirs();
		}

		// Named by the current time in milliseconds; any existing file with that name is deleted
		// and recreated empty.
		final File file = new File(parentDir, System.currentTimeMillis() + ".amr");

		final String filePath = file.getAbsolutePath();
		try {
			if (file.exists())
				file.delete();
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(context, "SD卡不可用", Toast.LENGTH_SHORT).show();
			return;
		}
		recordEngine = new RecordEngine(getContext());

		recordEngine.setRecorderListener(new RecorderEngine.RecorderEngineListener() {
			@Override
			public void onRecorderStreamError() {
				ToastMaster.popToast(getContext(), "录音失败.");

			}

			@Override
			public void onRecorderStart() {

			}

			@Override
			public void onRecorderStop() {
				// A cancelled recording still stops the engine, but its path and length are not
				// reported.
				if(listener!=null && !cancle){
					listener.onRecordEnd(file.getAbsolutePath(), recordEngine.getTracedMillis());
				}
			}

			@Override
			public void onRecorderProgress(int seconds) {
				if (onRecordProgress != null) {
					// Reports the engine's elapsed milliseconds rather than the seconds argument.
					onRecordProgress.onRecordProgress(recordEngine.getTracedMillis());
				}
			}

			@Override
			public void onRecorderPrepared() {

			}
		});
		recordEngine.startRecord(filePath);
		// Starts the volume loop at once, so the first sample is taken before any delay.
		mHandler.sendEmptyMessage(MSG_GETVOLUME);
	}
	
	public void setOnRecordEndListener(RecordEngine.OnRecordEndListener l){
		listener = l;
	}

	public void stopRecord() { 
		// Any Throwable from stop is caught, including when startRecord never created an engine,
		// so the loop removal and progress reset below still happen.
		try {
			recordEngine.stop();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		mHandler.removeMessages(MSG_GETVOLUME);
		setProgress(0);
	}

	/**
	 * Maps NORMAL and RECORD to the pressed state; other values change nothing.
	 */
	public void displayState(int state) {
		switch (state) {
		case NORMAL:
			setPressed(false);
			break;
		case RECORD:
			setPressed(true);
			break;

		default:
			break;
		}
	}
	
	public void cancleRecord(){
		// Set before stopping so that the onRecorderStop callback sees the cancel.
		cancle = true;
		stopRecord();
	}
	
	public boolean isCancle(){
		return cancle;
	}
	
	public interface OnRecordProgress {
		void onRecordProgress(long millis);
	}
	
	public void setOnRecordProgress(OnRecordProgress onRecordProgress){
		this.onRecordProgress = onRecordProgress;
	}

}
