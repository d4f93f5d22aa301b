/*
 * Shows the current user's video-authentication state with a thumbnail of the video, and lets the
 * user re-record, play or upload it. State lives in the User singleton (remote URL, review status,
 * local video and thumbnail paths) and in three fields. initData fills these fields from the
 * launch Intent, falling back to User. Thumbnails are made off the main thread by running an
 * ffmpeg command in an AsyncTask. The result is posted to mHanlder, so the image view is updated
 * on the UI thread. A successful upload stores the paths, marks the review as pending and calls
 * refreshUI to switch the buttons and status text.
 */
package com.lanravio.rose.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.HttpError;
import com.lanravio.framework.image.RoundSquareImageProcessor;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.utils.Utils;
import com.lanravio.framework.utils.ViewUtils;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.R;
import com.lanravio.rose.User;
import com.lanravio.rose.api.entity.FileItem;
import com.lanravio.rose.api.request.RequestForUpload;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.request.UploadFileList;
import com.lanravio.rose.api.response.Response;
import com.lanravio.rose.api.response.UploadFiles;
import com.yixia.camera.VCamera;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

public class VideoAuthenticationActivity extends NetworkActivity implements
		OnRippleCompleteListener {
	/**
	 * Request code for VideoRecordActivity, checked in onActivityResult.
	 */
	private static final int GO_VIDEO_RECORD = 0x0010;

	/**
	 * Message codes posted to mHanlder after a thumbnail attempt. Only the two success codes have
	 * a case, so on failure the current thumbnail stays as it is.
	 */
	protected static final int GET_VIDEO_THUMB_SUCCESS = 0x0004;

	protected static final int GET_VIDEO_THUMB_FAIL = 0x0005;

	protected static final int GET_NET_VIDEO_THUMB_SUCCESS = 0x0006;

	protected static final int GET_NET_VIDEO_THUMB_FAIL = 0x0007;

	private TextView authStatusTv;

	private RippleButton reRecordBtn;
	private RippleButton upLoadBtn;
	private RemoteImageView thumbnailIv;
	private FrameLayout goPlayLay;
	private LinearLayout btnLay;

	private String videoUrl;
	private String thumbPath;
	private String localVideoUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_auth);
		setTitle("视频认证");
		initView();
		initData();
	}

	private void initView() {
		goPlayLay = (FrameLayout) findViewById(R.id.go_play_video_layout);
		authStatusTv = (TextView) findViewById(R.id.auth_tips_tv);
		btnLay = (LinearLayout) findViewById(R.id.btn_layout);
		reRecordBtn = (RippleButton) findViewById(R.id.re_record_btn);
		upLoadBtn = (RippleButton) findViewById(R.id.up_load_btn);
		thumbnailIv = (RemoteImageView) findViewById(R.id.thumbnail_iv);

		reRecordBtn.setOnRippleCompleteListener(this);
		upLoadBtn.setOnRippleCompleteListener(this);
		goPlayLay.setOnClickListener(this);
	}

	private void initData() {
		Intent data = getIntent();
		if (data != null) {
			videoUrl = data.getStringExtra("url");
			thumbPath = data.getStringExtra("thumbPath");
			localVideoUrl = data.getStringExtra("localUrl");
		}

		// The intent's url wins; the stored remote URL is used only when none was passed.
		if (videoUrl == null && !TextUtils.isEmpty(User.get().getVideoUrl())) {
			videoUrl = User.get().getVideoUrl();
		}

		// Thumbnail sources, in order: a path passed by the two-argument launch is filled by
		// extracting a frame from the local video. Otherwise a thumbnail saved by an earlier
		// upload or remote extraction is shown directly. Failing both, a frame is extracted from
		// the remote URL into a new cache file.
		if (thumbPath != null) { // 录制的视频
			concatLocalVideoThumbPath();
		} else if (User.get().getLocalVideoThumbUrl() != null) { // 本地有视频的缩略图
			thumbPath = User.get().getLocalVideoThumbUrl();
			setLocalVideoThumbIv(thumbPath);
		} else if (videoUrl != null) { // 网络视频的缩略图
			thumbnailIv.setBitmapTransformation(new RoundSquareImageProcessor(
					this, ViewUtils.getDimenPx(R.dimen.w15)));
			concatNetVideoThumbPath();
		}

		if (localVideoUrl == null && User.get().getLocalVideoUrl() != null) {
			localVideoUrl = User.get().getLocalVideoUrl();
			// A stored local path whose file has been deleted is dropped, both here and in User.
			// Playback then falls back to the remote URL, and upload does nothing.
			if (!new File(localVideoUrl).exists()) {
				localVideoUrl = null;
				User.get().storeLocalVideoUrl(null);
			}
		}

		refreshUI();
	}

	private void setLocalVideoThumbIv(String path) {
		// The thumbnail may arrive from a background task after the user has left, so the view is
		// only touched while the activity is not finishing.
		if (!isFinishing()) {
			thumbnailIv.setBitmapTransformation(new RoundSquareImageProcessor(
					this, ViewUtils.getDimenPx(R.dimen.w15)));
			thumbnailIv.setImageUri("file:///" + path);
		}
	}

	private void refreshUI() {
		// Maps the four review states to the controls. Pending hides all buttons. Failed and
		// not-yet-done show upload. Passed hides upload but keeps re-record. Any other value
		// leaves the views unchanged.
		if (User.get().getVideoAuth() == User.AUTHING) { // 审核中,就不显示重新录制按钮
			btnLay.setVisibility(View.GONE);
			authStatusTv.setVisibility(View.VISIBLE);
			authStatusTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					com.lanravio.rose.utils.ViewUtils.getDimenPx(R.dimen.w32));
			authStatusTv.setText("认证审核中，请耐心等待");
		} else if (User.get().getVideoAuth() == User.NOT_PASS_AUTH) { // 审核失败，需要重新上传
			btnLay.setVisibility(View.VISIBLE);
			upLoadBtn.setVisibility(View.VISIBLE);
			authStatusTv.setVisibility(View.VISIBLE);
			authStatusTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					com.lanravio.rose.utils.ViewUtils.getDimenPx(R.dimen.w28));
			authStatusTv.setText("审核失败，请重新录制");
		} else if (User.get().getVideoAuth() == User.AUTHED) { // 已经认证通过
			upLoadBtn.setVisibility(View.GONE);
			btnLay.setVisibility(View.VISIBLE);
			authStatusTv.setVisibility(View.VISIBLE);
			authStatusTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					com.lanravio.rose.utils.ViewUtils.getDimenPx(R.dimen.w28));
			authStatusTv.setText("已通过视频认证");
		} else if (User.get().getVideoAuth() == User.NOT_AUTHED) { // 没有认证过
			btnLay.setVisibility(View.VISIBLE);
			upLoadBtn.setVisibility(View.VISIBLE);
			authStatusTv.setVisibility(View.GONE);
		}
	}

	public static void launch(Context context, String videoUrl) {
		Intent intent = new Intent(context, VideoAuthenticationActivity.class);
		intent.putExtra("url", videoUrl);
		context.startActivity(intent);
	}
	
	/**
	 * Used after recording. The video path goes under the localUrl key, not url, so initData
	 * treats it as a local file and extracts a frame into thumbPath.
	 */
	public static void launch(Context context, String videoUrl, String thumbPath) {
		Intent intent = new Intent(context, VideoAuthenticationActivity.class);
		intent.putExtra("localUrl", videoUrl);
		intent.putExtra("thumbPath", thumbPath);
		context.startActivity(intent);
	}

	protected void concatLocalVideoThumbPath() {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				// Both paths are placed inside double quotes in the command string. A path
				// containing a quote would break that argument, so it is reported as a failure
				// instead.
				if (containsQuote(localVideoUrl) || containsQuote(thumbPath)) {
					return false;
				}
				// Seeks to 3 s, takes one frame scaled to 480x480 and writes it as an image,
				// overwriting any existing file (-y). FFmpegRun returning 0 counts as success.
				String cmd = String
						.format("ffmpeg -i \"%s\" -y -f image2 -ss 3 -t 0.0001 -s 480x480 \"%s\"",
								localVideoUrl, thumbPath);
				int result = UtilityAdapter.FFmpegRun("", cmd);
				return result == 0;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					mHanlder.sendEmptyMessage(GET_VIDEO_THUMB_SUCCESS);
				} else {
					mHanlder.sendEmptyMessage(GET_VIDEO_THUMB_FAIL);
				}
			}
		}.execute();
	}

	protected void concatNetVideoThumbPath() {
		VCamera.initialize(this);
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				// Creates the cache directory when absent; mkdir makes only the last level of the
				// path.
				File imageCacheDir = Utils.getDiskCachePath("video_cache");
				if (!imageCacheDir.exists()) {
					imageCacheDir.mkdir();
				}
				// The current time in milliseconds gives each call its own file name, e.g.
				// .../video_cache/1234videothumb.jpg.
				String key = String.valueOf(System.currentTimeMillis());
				netVideoThumb = imageCacheDir.getPath() + File.separator + key
						+ "videothumb.jpg";
				if (containsQuote(videoUrl) || containsQuote(netVideoThumb)) {
					return false;
				}
				String cmd = String
						.format("ffmpeg -i \"%s\" -y -f image2 -ss 3 -t 0.0001 -s 480x480 \"%s\"",
								videoUrl, netVideoThumb);
				int result = UtilityAdapter.FFmpegRun("", cmd);
				return result != 0 ? false : true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					mHanlder.sendEmptyMessage(GET_NET_VIDEO_THUMB_SUCCESS);
				} else {
					mHanlder.sendEmptyMessage(GET_NET_VIDEO_THUMB_FAIL);
				}
			}
		}.execute();
	}

	/**
	 * Path of the latest remote-video thumbnail. It is written in doInBackground before the
	 * success message is sent, so the handler reads the matching file.
	 */
	private String netVideoThumb;

	private static boolean containsQuote(String value) {
		return value != null && value.indexOf('"') >= 0;
	}

	@Override
	public void onComplete(View v) {
		switch (v.getId()) {
		case R.id.re_record_btn: {
			VideoRecordActivity.launchForResult(this, GO_VIDEO_RECORD, true);
			break;
		}
		case R.id.up_load_btn: {
			upLoadVideo();
			break;
		}
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful recording, the upload controls are shown and the status is hidden,
		// whatever the stored review state, until an upload calls refreshUI.
		if (resultCode == RESULT_OK && requestCode == GO_VIDEO_RECORD) {
			btnLay.setVisibility(View.VISIBLE);
			upLoadBtn.setVisibility(View.VISIBLE);
			authStatusTv.setVisibility(View.GONE);

			if (data != null) {
				thumbPath = data.getStringExtra("thumbPath");
				localVideoUrl = data.getStringExtra("localUrl");
			}

			// Same thumbnail precedence as initData, without the remote-URL branch.
			if (thumbPath != null) {
				concatLocalVideoThumbPath();
			} else if (User.get().getLocalVideoThumbUrl() != null) {
				thumbPath = User.get().getLocalVideoThumbUrl();
				setLocalVideoThumbIv(thumbPath);
			}

			if (localVideoUrl == null && User.get().getLocalVideoUrl() != null) {
				localVideoUrl = User.get().getLocalVideoUrl();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Plays the local file when there is one, otherwise the remote URL.
		RoseVideoPlayActivity.launch(this, localVideoUrl != null ? "file:///"+localVideoUrl:videoUrl,
				User.get().getId());
	}

	private void upLoadVideo() {
		// Nothing is sent without a local video path. The file is uploaded as mp4 under the
		// current user's id.
		if (!TextUtils.isEmpty(localVideoUrl)) {
			UploadFileList videoFile = new UploadFileList();
			FileItem item = new FileItem();
			item.setPath(localVideoUrl);
			item.setFix("mp4");
			videoFile.addFile(item);
			RequestHeader videoHeader = new RequestHeader("jzy034_6", getCurrentUser().getId());
			asynRequest(new RequestForUpload(videoHeader, videoFile));
		}
	}

	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
		super.doStuffWithResult(request, result);
		if ("jzy034_6" == request.getMethod()) {
			Response<UploadFiles> response = (Response<UploadFiles>) result;
			UploadFiles videoFiles = response.getData();

			// Only a returned path is stored. The review becomes pending, and the local video and
			// thumbnail paths are saved so a later visit can show the thumbnail without running
			// ffmpeg. The toast and refreshUI run either way.
			videoUrl = videoFiles.getFile_path();
			if (videoUrl != null) {
				User.get().storeVideoUrl(videoUrl);
				User.get().storeVideoAuth(User.AUTHING);

				User.get().storeLocalVideoUrl(localVideoUrl);
				User.get().storeLocalVideoThumbUrl(thumbPath);
			}
			ToastMaster.shortToast("上传成功");
			refreshUI();
		}
	}

	@Override
	public void onRequestFailed(ApiRequest request, HttpError error) {
		super.onRequestFailed(request, error);
		// Only errors the server answered carry a cause message to show.
		if ("jzy034_6" == request.getMethod() && error.isServerRespondedError()) {
			ToastMaster.shortToast(error.getCauseMessage());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued local-thumbnail messages so they are not handled after the activity is
		// destroyed.
		if (mHanlder != null) {
			mHanlder.removeMessages(GET_VIDEO_THUMB_SUCCESS);
			mHanlder.removeMessages(GET_VIDEO_THUMB_FAIL);
		}
	}

	/**
	 * Created on the main thread with no explicit Looper, so messages are handled on the UI
	 * thread. Returning false lets Handler's own handleMessage run as well, which does nothing
	 * here.
	 */
	private Handler mHanlder = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case GET_VIDEO_THUMB_SUCCESS:
				setLocalVideoThumbIv(thumbPath);
				break;

			case GET_NET_VIDEO_THUMB_SUCCESS: {
				setLocalVideoThumbIv(netVideoThumb);
				// The remote thumbnail path is saved so later visits show it instead of extracting
				// again.
				User.get().storeLocalVideoThumbUrl(netVideoThumb);
				break;
			}
			default:
				break;
			}
			return false;
		}
	});
}
