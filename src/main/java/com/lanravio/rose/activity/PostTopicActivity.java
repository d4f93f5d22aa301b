/*
 * Lets the user compose a post for a channel from a title, body text and photos, and submits it in
 * one or two network steps. The right-hand action item is shown only while a title exists together
 * with body text or at least one photo, and checkSubmitEnable re-evaluates that after every text
 * edit, photo capture, removal or picker result. Tapping action position 1 first uploads the
 * photos under "jzy034_7"; doStuffWithResult hands the returned paths to postNew, which sends
 * "jzy059". Without photos postNew runs straight away, and a "jzy059" success shows a toast,
 * notifies the application with "refresh" and closes.
 */
package com.lanravio.rose.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.HttpError;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.api.entity.FileItem;
import com.lanravio.rose.api.request.PostNew;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestForUpload;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.request.UploadFileList;
import com.lanravio.rose.api.response.Response;
import com.lanravio.rose.api.response.UploadFiles;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.utils.ViewUtils;
import com.lanravio.rose.vo.Photo;
import com.lanravio.rose.widget.PostPhotoGridView;

import java.util.ArrayList;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

public class PostTopicActivity extends PhotoPickingActivity implements TextWatcher {

	/**
	 * Request code for the PhotoGridActivity picker, matched again in onActivityResult.
	 */
	private static final int REQUEST_FOR_CHOOSE_PHOTOS = 200;

	private EditText postTitleEt;
	private EditText postContentEt;
	private PostPhotoGridView postPhotoGrid;

	/**
	 * Read from the "channelId" extra that launch sets; it stays null if the intent lacks it and
	 * is sent unchanged by postNew.
	 */
	private String channelId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_topic);
		setTitle(R.string.post);

		Intent data = getIntent();
		if (data != null) {
			channelId = data.getStringExtra("channelId");
		}
		initView();
	}

	private void initView() {
		postTitleEt = (EditText) findViewById(R.id.post_title_et);
		postContentEt = (EditText) findViewById(R.id.post_content_et);
		postPhotoGrid = (PostPhotoGridView) findViewById(R.id.post_photo_grid);
		postPhotoGrid.setOnAddButtonClickedListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestTakePhoto(getString(R.string.handle), 0);
			}
		});

		postPhotoGrid.setOnPhotoRemovedListener(new PostPhotoGridView.OnPhotoRemovedListener() {

			@Override
			public void onPhotoRemoved(Photo photo) {
				// Removing the last photo can hide the submit item again when the body text is
				// empty.
				checkSubmitEnable();
			}
		});

		postTitleEt.addTextChangedListener(this);
		postContentEt.addTextChangedListener(this);
	}

	private void checkSubmitEnable() {
		boolean hasTitle;
		boolean hasContent;
		boolean hasPhoto;
		// hasEmpty is negated, so each flag means the field has text.
		hasTitle = Utils.hasEmpty(postTitleEt) ? false : true;
		hasContent = Utils.hasEmpty(postContentEt) ? false : true;
		hasPhoto = (postPhotoGrid.getPhotos() != null && postPhotoGrid
				.getPhotos().size() > 0) ? true : false;

		// For example, title "Hi" with empty body and one photo shows the item, while body text
		// with an empty title hides it.
		if (hasTitle && (hasContent || hasPhoto)) {
			getSupportedActionBar().getRightView().setVisibility(View.VISIBLE);
			setRightActionText(R.string.complete);
		} else {
			getSupportedActionBar().getRightView().setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActionBarItemClick(View paramView, int position) {
		super.onActionBarItemClick(paramView, position);
		// Only position 1 submits; other positions are left to the superclass.
		if (position == 1) {
			if (postPhotoGrid.getPhotos() != null && postPhotoGrid.getPhotos().size() > 0) {
				UploadFileList req = new UploadFileList();
				for (Photo photo : postPhotoGrid.getPhotos()) {
					FileItem item = new FileItem();
					// The compressed path is uploaded; for camera shots onPhotoTaked sets it to
					// the captured file itself.
					item.setPath(photo.compressedPath);
					item.setFix("jpg");
					req.addFile(item);
				}
				RequestHeader header = new RequestHeader("jzy034_7", getCurrentUser().getId());
				// The upload reply returns through doStuffWithResult, which continues with
				// postNew.
				asynRequest(new RequestForUpload(header, req));
			} else {
				postNew(null);
			}
		}
	}

	/**
	 * A null argument means nothing was uploaded, so no image fields are set.
	 */
	private void postNew(UploadFiles pictureFiles) {
		PostNew postBody = new PostNew();
		if (pictureFiles != null) {
			postBody.setPost_img_b(pictureFiles.getFile_path());
			// The small-image path replaces every "_b" with "_s", so "dir_b/x_b.jpg" becomes
			// "dir_s/x_s.jpg".
			postBody.setPost_img_s(replaceBtoS(pictureFiles.getFile_path()));
		}
		// Empty fields are left unset instead of being sent as empty strings.
		if (!TextUtils.isEmpty(postTitleEt.getText().toString())) {
			postBody.setPost_title(postTitleEt.getText().toString());
		}
		if (!TextUtils.isEmpty(postContentEt.getText().toString())) {
			postBody.setPost_content(postContentEt.getText().toString());
		}
		postBody.setChannel_id(channelId);
		Request post = new Request(RequestHeader.create("jzy059"), postBody);
		asynRequest(post);
	}
	
	private String replaceBtoS(String file_path) {
		return file_path.replace("_b", "_s");
	}

	/**
	 * Maps option 0 to the camera and option 1 to the gallery grid; any other id does nothing.
	 */
	@Override
	public void onItemClick(int itemId) {
		switch (itemId) {
		case 0:
			takePhoto();
			break;
		case 1:
			startChoosePhotoActivity();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPhotoTaked(String picturePath) {
		Photo photo = new Photo();
		photo.id = String.valueOf(System.currentTimeMillis());
		photo.imgPath = picturePath;
		photo.thumbPath = picturePath;
		// All three paths point at the captured file, and no compression happens here.
		photo.compressedPath = picturePath;
		postPhotoGrid.addPhoto(photo);
		checkSubmitEnable();
	}

	private void startChoosePhotoActivity() {
		Intent intent = new Intent(PostTopicActivity.this,
				PhotoGridActivity.class);
		intent.putExtra("max_size", PhotoGridActivity.MAX_SIZE);
		intent.putExtra("choose_recent_list", true);
		// The current selection goes to the picker, and the list it returns replaces the grid
		// wholesale in onActivityResult.
		intent.putExtra("selected_photo_list",
				postPhotoGrid.getPhotos());
		startActivityForResult(intent, REQUEST_FOR_CHOOSE_PHOTOS);
	}

	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		// Cancelled results and other request codes are handled only by the superclass.
		if (resCode == RESULT_OK && data != null) {
			if (reqCode == REQUEST_FOR_CHOOSE_PHOTOS) {
				ArrayList<Photo> selectedPhotos = data
						.getParcelableArrayListExtra("res_photo_list");
				postPhotoGrid.setAll(selectedPhotos);
				checkSubmitEnable();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press, the soft keyboard is hidden when ViewUtils.isTouchedView reports true for
		// the focused view, and the event then follows the normal dispatch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (ViewUtils.isTouchedView(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}

		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}

		// Events the window does not consume fall back to the activity's own onTouchEvent.
		return onTouchEvent(ev);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit to either field re-checks whether submission is allowed.
		checkSubmitEnable();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
		super.doStuffWithResult(request, result);
		// Replies are routed by method name, so the upload reply feeds postNew and the post reply
		// ends the screen.
		if ("jzy034_7" == request.getMethod()) {
			Response<UploadFiles> response = (Response<UploadFiles>) result;
			UploadFiles pictureFiles = response.getData();
			postNew(pictureFiles);
		} else if ("jzy059" == request.getMethod()) {
			ToastMaster.shortToast("发布成功");
			RoseApplication.getInstance().notifyChange("refresh", "refresh");
			finish();
		}
	}

	@Override
	public void onRequestFailed(ApiRequest request, HttpError error) {
		super.onRequestFailed(request, error);
		// Only errors the server answered are toasted; anything else is left to the superclass.
		if (error.isServerRespondedError()) {
			ToastMaster.shortToast(error.getCauseMessage());
		}
	}
	
	/**
	 * The channel id travels as the "channelId" extra that onCreate reads back.
	 */
	public static void launch(Context context, String channelId) {
		Intent intent = new Intent(context, PostTopicActivity.class);
		intent.putExtra("channelId", channelId);
		context.startActivity(intent);
	}
}
