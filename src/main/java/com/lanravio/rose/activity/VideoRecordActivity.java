/*
 * Records a portrait video from the front camera when one exists (otherwise camera 0) and hands
 * the file on with a thumbnail. The camera is opened in onResume and released in onPause, and the
 * preview starts once both the camera and the surface exist, whichever comes last. A tap starts
 * MediaRecorder on the unlocked camera, and a Handler ticker counts the seconds. A tap after
 * MIN_SECONDS, or reaching MAX_SECONDS, stops the recording. After a good stop, an AsyncTask runs
 * ffmpeg to grab a frame, then either returns both paths as the result or opens
 * VideoAuthenticationActivity; pausing while recording discards the file.
 */
package com.lanravio.rose.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanravio.framework.activity.BaseActivity;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.utils.Utils;
import com.lanravio.rose.Constants;
import com.lanravio.rose.R;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;
import java.io.IOException;

/**
 * 录制认证视频: 优先用前置摄像头, 录MIN_SECONDS到MAX_SECONDS秒的mp4到磁盘缓存的video_cache目录,
 * 录完用ffmpeg截一帧作缩略图。
 * 由视频认证页打开(is_from_video_auth为true)时以extras thumbPath、localUrl返回, 否则打开视频认证页。
 */
public class VideoRecordActivity extends BaseActivity implements SurfaceHolder.Callback {
	private static final int MIN_SECONDS = 5;
	private static final int MAX_SECONDS = 15;

	private SurfaceView surfaceView;
	private TextView timeView;
	private Button recordBtn;
	/**
	 * Set by the surface callbacks, and read together with camera != null to decide who starts the
	 * preview.
	 */
	private boolean surfaceReady;

	private Camera camera;
	private int cameraOrientation;
	private MediaRecorder recorder;
	private boolean recording;
	private int seconds;
	private String videoPath;

	private Handler handler = new Handler();
	/**
	 * Runs once a second on the main thread. At MAX_SECONDS it stops the recording itself,
	 * otherwise it reposts; removeCallbacks in stopRecord and onPause ends the chain.
	 */
	private Runnable ticker = new Runnable() {
		@Override
		public void run() {
			seconds++;
			timeView.setText(getString(R.string.video_record_time, seconds, MAX_SECONDS));
			if (seconds >= MAX_SECONDS) {
				stopRecord();
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected int getActivityTheme() {
		return android.R.style.Theme_Black_NoTitleBar_Fullscreen;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_record);
		surfaceView = (SurfaceView) findViewById(R.id.video_record_surface);
		timeView = (TextView) findViewById(R.id.video_record_time);
		recordBtn = (Button) findViewById(R.id.video_record_btn);
		surfaceView.getHolder().addCallback(this);
		recordBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 离开界面时放弃正在录的视频
		if (recording) {
			// The ticker is cancelled first so it cannot call stopRecord on a released recorder.
			handler.removeCallbacks(ticker);
			try {
				// stop throws when too little was recorded. The file is deleted anyway, so the
				// error is ignored.
				recorder.stop();
			} catch (RuntimeException ignored) {
			}
			releaseRecorder();
			new File(videoPath).delete();
			resetRecordViews();
		}
		if (camera != null) {
			// Released so other apps can use the camera; onResume opens it again.
			camera.release();
			camera = null;
		}
	}

	private void openCamera() {
		int count = Camera.getNumberOfCameras();
		if (count == 0) {
			ToastMaster.shortToast(R.string.video_record_no_camera);
			finish();
			return;
		}
		int cameraId = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				break;
			}
		}
		// Read again for cameraId, because without a front camera the loop leaves info holding the
		// last camera's data.
		Camera.getCameraInfo(cameraId, info);
		cameraOrientation = info.orientation;
		try {
			camera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			ToastMaster.shortToast(R.string.video_record_no_camera);
			finish();
			return;
		}
		// 界面固定竖屏; 前置摄像头的预览是镜像的
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Example: a front camera with orientation 270 gets display orientation 90, and a back
			// camera with orientation 90 gets 90.
			camera.setDisplayOrientation((360 - cameraOrientation) % 360);
		} else {
			camera.setDisplayOrientation(cameraOrientation);
		}
		// If the surface already exists, as when returning from a pause, the preview starts here;
		// otherwise surfaceCreated starts it.
		if (surfaceReady) {
			startPreview(surfaceView.getHolder());
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if (camera != null) {
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.video_record_btn) {
			if (!recording) {
				startRecord();
			} else if (seconds < MIN_SECONDS) {
				ToastMaster.shortToast(getString(R.string.video_record_too_short, MIN_SECONDS));
			} else {
				stopRecord();
			}
		}
	}

	private void startRecord() {
		if (camera == null) {
			return;
		}
		videoPath = new File(Utils.getDiskCachePath(Constants.VIDEO_DIR_NAME), System.currentTimeMillis() + ".mp4")
				.getAbsolutePath();
		// The camera must be unlocked before MediaRecorder can use it. releaseRecorder locks it
		// again, also after a failed prepare or start.
		camera.unlock();
		recorder = new MediaRecorder();
		recorder.setCamera(camera);
		// MediaRecorder needs this order: sources, then output format, then encoders and sizes,
		// then the output file, all before prepare.
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setVideoSize(640, 480);
		recorder.setVideoEncodingBitRate(1000000);
		// Writes the camera's rotation into the mp4, so players show it upright without the frames
		// being rotated.
		recorder.setOrientationHint(cameraOrientation);
		recorder.setOutputFile(videoPath);
		recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			releaseRecorder();
			ToastMaster.shortToast(R.string.video_record_failed);
			return;
		}
		recording = true;
		// The counter restarts at 0, and the first tick is posted one second later.
		seconds = 0;
		timeView.setText(getString(R.string.video_record_time, seconds, MAX_SECONDS));
		recordBtn.setText(R.string.video_record_stop);
		handler.postDelayed(ticker, 1000);
	}

	private void stopRecord() {
		// The ticker is removed first, because stopRecord is also called from inside it at
		// MAX_SECONDS.
		handler.removeCallbacks(ticker);
		boolean stopped = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 没有录到有效数据
			stopped = false;
		}
		releaseRecorder();
		// resetRecordViews clears recording, so a later onPause does not try to stop the recorder
		// again.
		resetRecordViews();
		if (!stopped) {
			new File(videoPath).delete();
			ToastMaster.shortToast(R.string.video_record_failed);
			return;
		}
		makeThumbAndFinish();
	}

	private void releaseRecorder() {
		recorder.release();
		recorder = null;
		// 交还给本界面, 以便再次预览或释放
		camera.lock();
	}

	private void resetRecordViews() {
		recording = false;
		timeView.setText(R.string.video_record_hint);
		recordBtn.setText(R.string.video_record_start);
	}

	private void makeThumbAndFinish() {
		final String localPath = videoPath;
		final String thumbPath = new File(Utils.getDiskCachePath(Constants.VIDEO_DIR_NAME), System.currentTimeMillis()
				+ "videothumb.jpg").getAbsolutePath();
		// Disabled so no new recording can start while the thumbnail is made; the activity
		// finishes afterwards.
		recordBtn.setEnabled(false);
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Seeks to the 1-second mark and writes one image2 frame scaled to 480x480, with
				// -y overwriting any existing file. At least MIN_SECONDS (5) were recorded, so
				// that point exists.
				String cmd = String.format("ffmpeg -i \"%s\" -y -f image2 -ss 1 -t 0.0001 -s 480x480 \"%s\"",
						localPath, thumbPath);
				UtilityAdapter.FFmpegRun("", cmd);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Callers that asked for a result get both paths back; otherwise the
				// authentication screen is opened with them.
				if (getIntent().getBooleanExtra(Constants.ActivityExtra.IS_FROM_VIDEO_AUTH, false)) {
					Intent data = new Intent();
					data.putExtra(Constants.ActivityExtra.THUMB_PATH, thumbPath);
					data.putExtra(Constants.ActivityExtra.LOCAL_URL, localPath);
					setResult(RESULT_OK, data);
				} else {
					VideoAuthenticationActivity.launch(VideoRecordActivity.this, localPath, thumbPath);
				}
				finish();
			}
		}.execute();
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, VideoRecordActivity.class);
		context.startActivity(intent);
	}

	/**
	 * isFromVideoAuth为true时录完以extras thumbPath、localUrl返回给调用方
	 */
	public static void launchForResult(Activity activity, int requestCode, boolean isFromVideoAuth) {
		Intent intent = new Intent(activity, VideoRecordActivity.class);
		intent.putExtra(Constants.ActivityExtra.IS_FROM_VIDEO_AUTH, isFromVideoAuth);
		activity.startActivityForResult(intent, requestCode);
	}
}
