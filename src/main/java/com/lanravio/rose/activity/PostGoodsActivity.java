/*
 * Lets the user publish a new goods item, or edit an existing one, from photos, an optional voice
 * recording, a price and a description. With a goods id, onCreate fetches the item (jzy008) and
 * refreshGoodsUI fills the grid with its remote photos and voice. On submit, local photos
 * (jzy034_3) and a local voice clip (jzy034_5) upload in parallel, each marked by a bit in
 * requestFlag and, once answered, in responseFlag. When the bits match, postNew joins the URLs
 * with "@X@" and sends a create (jzy007) or edit (jzy024) request. When nothing local needs
 * uploading, submit goes straight to the edit request.
 */
package com.lanravio.rose.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.HttpError;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.LinearRippleView;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.User;
import com.lanravio.rose.api.entity.FileItem;
import com.lanravio.rose.api.entity.GoodsItem;
import com.lanravio.rose.api.request.EditGoodsRequest;
import com.lanravio.rose.api.request.GoodsDetailInfoRequest;
import com.lanravio.rose.api.request.PostGoodsRequest;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestForUpload;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.api.request.UploadFileList;
import com.lanravio.rose.api.response.Response;
import com.lanravio.rose.api.response.UploadFiles;
import com.lanravio.rose.media.RecordEngine;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.utils.ViewUtils;
import com.lanravio.rose.vo.Photo;
import com.lanravio.rose.widget.PhotoGridView;
import com.lanravio.rose.widget.VedioAuthDialog;

import java.util.ArrayList;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

public class PostGoodsActivity extends PhotoPickingActivity implements
		OnRippleCompleteListener,TextWatcher {

	/**
	 * Bit values combined with |=, so 3 means both a picture and a voice upload are in flight.
	 */
	private static final int UPLOAD_PICTURE = 1;
	private static final int UPLOAD_VOICE = 2;
 	private static final int REQUEST_FOR_CHOOSE_PHOTOS = 200;
 	private static final int REQUEST_FOR_INPUT_PRICE = 257;
	private LinearRippleView priceLayout;
	private RippleButton submitBtn;
 	private TextView priceView;
	private EditText descriptionView;
 	private String goodsId;
	private PhotoGridView photoGrid;
	/**
	 * Bits for uploads started by the current submit; postNew runs only when responseFlag equals
	 * it. Example: both uploads set it to 3; the picture reply makes responseFlag 1 (no post), the
	 * voice reply makes it 3 and triggers postNew.
	 */
	private int requestFlag;
	private int responseFlag;
 	/**
 	 * Upload results stored by doStuffWithResult and read by postNew.
 	 */
 	private UploadFiles voiceFiles;
 	private UploadFiles pictureFiles;
 	private String voiceUrl;
 	private int voiceLength;
 	private int price = 0;
	/**
	 * Snapshot of the grid's recording taken at submit and reused by postNew for path and length.
	 */
	private PhotoGridView.Record record;
	private StringBuilder netUrl;

	public static void launch(Context context) {
		Intent intent = new Intent(context, PostGoodsActivity.class);
		context.startActivity(intent);
	}
	/**
	 * Edit mode: the goods id extra selects loading and editing, and the caller gets a result
	 * back.
	 */
	public static void launchForResult(Activity context,int requestCode,String goodsID) {
		Intent intent = new Intent(context, PostGoodsActivity.class);
		intent.putExtra("goods_id", goodsID);
		context.startActivityForResult(intent,requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_goods);
		setTitle("发布");
 		
 		// Null or empty means create mode; a non-empty id triggers the detail fetch below.
 		goodsId = getIntent().getStringExtra("goods_id");
 		
		priceLayout = (LinearRippleView) findViewById(R.id.price_layout);
		priceLayout.setOnRippleCompleteListener(this);
 		descriptionView = (EditText) findViewById(R.id.description_input);
		priceView = (TextView) findViewById(R.id.price);
 		submitBtn = (RippleButton) findViewById(R.id.submit);
		submitBtn.setOnRippleCompleteListener(this);

		photoGrid = (PhotoGridView) findViewById(R.id.photo_grid);
		photoGrid.setOnAddButtonClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestTakePhoto(getString(R.string.handle), 0);
			}
		});
		// Removing a photo can empty the grid, so the submit state is recomputed.
		photoGrid.setOnPhotoRemovedListener(new PhotoGridView.OnPhotoRemovedListener() {
			@Override
			public void onPhotoRemoved(Photo photo) {
				checkSubmitEnable();
			}
		});
		photoGrid.setOnRecordEndListener(new RecordEngine.OnRecordEndListener() {
			@Override
			public void onRecordEnd(String result, long recordTime) {
			}
		});
		photoGrid.setOnRecordProgress(new PhotoGridView.OnRecordProgress() {
			@Override
			public void onRecordProgress(long recordTime) {
			}
		});
		descriptionView.addTextChangedListener(this);
 		// The detail reply is handled in the jzy008 branch of doStuffWithResult, which calls
 		// refreshGoodsUI.
 		if(!TextUtils.isEmpty(goodsId)){
			netUrl = new StringBuilder();
 			GoodsDetailInfoRequest requestBody = new GoodsDetailInfoRequest();
 			requestBody.setItems_id(goodsId);
 			Request request = new Request(RequestHeader.create("jzy008"),
 					requestBody);
 			asynRequest(request);
 		}
		
		//防止已关闭提示框之后再次进入此页面
		if(
				User.get().videoNotPassAuth()
				||User.get().videoNotAuth()
		){
			// Shown only while the persistent key is unset. Cancelling stores it so later visits
			// skip the dialog; the positive button dismisses without storing it, so the dialog can
			// appear again.
			if(RoseApplication.getInstance().getPersistentCache("show_video_auth_dialog") == null){
				VedioAuthDialog dialog = new VedioAuthDialog(PostGoodsActivity.this);
				dialog.show();
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						RoseApplication.getInstance().persistentlyCache("show_video_auth_dialog","true");
					}
				});
				dialog.setOnPositiveButtonClickListener(new VedioAuthDialog.OnPositiveButtonClickListener() {
					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						VideoRecordActivity.launch(PostGoodsActivity.this);
					}
				});
			}
		}
		
	}//~ end of onCreate

	/**
	 * The time-based id and the same path for full, thumbnail and compressed images mean submit
	 * uploads the file exactly as taken.
	 */
	@Override
	protected void onPhotoTaked(String picPath) {
		Photo photo = new Photo();
		photo.id = String.valueOf(System.currentTimeMillis());
		photo.imgPath = picPath;
		photo.thumbPath = picPath;
		photo.compressedPath = picPath;
		photoGrid.addPhoto(photo);
	}

	@Override
	public void onItemClick(int position) {
		switch (position) {
		case 0:// 照相
			takePhoto();
			break;
		case 1:// 相册
			startChoosePhotoActivity();
			break;
		}
	}

	/**
	 * Passes the current photos so the picker starts with them selected; its result replaces the
	 * grid in onActivityResult.
	 */
	private void startChoosePhotoActivity() {
		Intent intent = new Intent(PostGoodsActivity.this,
				PhotoGridActivity.class);
		intent.putExtra("choose_recent_list", true);
		intent.putExtra("selected_photo_list", photoGrid.getPhotos());
		startActivityForResult(intent, REQUEST_FOR_CHOOSE_PHOTOS);
	}

	/**
	 * On ACTION_DOWN, hides the soft keyboard when ViewUtils.isTouchedView returns true for the
	 * focused view and the event, then dispatches normally. Other actions go to the window first
	 * and fall back to onTouchEvent.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = PostGoodsActivity.this.getCurrentFocus();
			if (ViewUtils.isTouchedView(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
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
		return onTouchEvent(ev);
	}

	/**
	 * Cancelled results or results without data are ignored.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case REQUEST_FOR_CHOOSE_PHOTOS:// 选择相册中的照片
				ArrayList<Photo> selectedPhotos = data.getParcelableArrayListExtra("res_photo_list");
				// setAll replaces the whole grid, so photos deselected in the picker are removed
				// here too.
				photoGrid.setAll(selectedPhotos);
				checkSubmitEnable();
				break;

			case REQUEST_FOR_INPUT_PRICE:
				try {
					// If parsing fails, price keeps its previous value and the label shows that.
					// Example: "12" gives price 12 and label "¥12".
					this.price = Integer.parseInt(data
							.getStringExtra("price_input"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				priceView.setText("¥" + price);
				checkSubmitEnable();
				break;
			}
		}
	}

	/**
	 * The price row opens price input; submit splits photos into uploads and kept URLs and starts
	 * the needed requests.
	 */
	@Override
	public void onComplete(View view) {
		if (view.getId() == R.id.price_layout) {
			PriceInputActivity.launchForResult(this, REQUEST_FOR_INPUT_PRICE);
		} else if (view.getId() == R.id.submit) {
			// Reset both flags so bits from an earlier submit cannot make the counts match too
			// early, and drop its upload results so they are not sent again.
			requestFlag = 0;
			responseFlag = 0;
			voiceFiles = null;
			pictureFiles = null;
			
			// Clears URLs collected by an earlier submit so they are not appended twice.
			if(netUrl != null && netUrl.length() > 0){
				netUrl.delete(0, netUrl.length());
			}
			
 			UploadFileList pictures = new UploadFileList();
 			boolean hasNoUpload = true;
			// Local photos become jpg upload items from their compressed path; remote photos keep
			// their full-size URL in netUrl.
			for (Photo photo : photoGrid.getPhotos()) {
				if(!photo.isNet()){
					FileItem fileItem = new FileItem();
					fileItem.setPath(photo.compressedPath);
					fileItem.setFix("jpg");
					pictures.addFile(fileItem);
					hasNoUpload = false;
				}else{
					netUrl.append(photo.imgPath).append("@X@");
				}
			}

			// A missing or local recording clears voiceUrl, so the voice check below uploads it
			// rather than reusing an old URL. A remote recording keeps the URL loaded from the
			// item.
			record = photoGrid.getAvaliableRecord();
			if(record == null || !record.isNet){
				voiceUrl = null;
			}
			
			//二者必只有一个请求
			if(hasNoUpload && (record == null || record.isNet)){
 				// Drop the trailing "@X@" (3 characters), e.g. "a@X@b@X@" becomes "a@X@b"; no photos give "".
 				final String oldNetUrls = netUrl.length() > 0 ? netUrl.substring(0, netUrl.length() -3) : "";
 				// Old URLs are sent as-is for both lists after mapping "_s" to "_b" for the big
 				// list and "_b" to "_s" for the small list.
 				rePostGoods(genarateBigPath(oldNetUrls),genarateSmallPath(oldNetUrls));
			}
			
			if (!hasNoUpload) {
 				requestFlag |= UPLOAD_PICTURE;
				RequestHeader header = new RequestHeader("jzy034_3",
						getCurrentUser().getId());
				RequestForUpload requestForUpload = new RequestForUpload(header,
						pictures);
				asynRequest(requestForUpload);
			}

			// Since voiceUrl was just cleared for local recordings, any local recording is
			// uploaded here as amr under bit 2.
			if (TextUtils.isEmpty(voiceUrl) && record != null && !record.isNet) {
				requestFlag |= UPLOAD_VOICE;
				UploadFileList voices = new UploadFileList();
				FileItem fileItem = new FileItem();
				fileItem.setPath(record.path);
				fileItem.setFix("amr");
				voices.addFile(fileItem);
				RequestHeader header = new RequestHeader("jzy034_5",
						getCurrentUser().getId());
				RequestForUpload requestForUpload = new RequestForUpload(header,
						voices);
				asynRequest(requestForUpload);
			}

		}
	}

	/**
	 * Dispatches replies by request method: upload replies record their bit and result, detail
	 * replies fill the form, and create or edit replies show a tip and close.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void doStuffWithResult(ApiRequest from, ApiResponse<?> result) {
		super.doStuffWithResult(from, result);
		if ("jzy034_3" == from.getMethod()) {
			responseFlag |= UPLOAD_PICTURE;
			Response<UploadFiles> response = (Response<UploadFiles>) result;
			pictureFiles = response.getData();
			if (requestFlag == responseFlag) {
				postNew();
			}
		} else if ("jzy034_5" == from.getMethod()) {
			responseFlag |= UPLOAD_VOICE;
			Response<UploadFiles> response = (Response<UploadFiles>) result;
			voiceFiles = response.getData();
			if (requestFlag == responseFlag) {
				postNew();
			}
		} else if ("jzy007" == from.getMethod()) {
			ToastMaster.popCenterTips(this, "上传成功");
			finish();
		} else if ("jzy008".equals(from.getMethod())) {
			// A null item leaves the form empty.
			GoodsItem goodsInfo = ((GoodsItem) result.getData());
			if (goodsInfo != null) {
 				refreshGoodsUI(goodsInfo);
			}
		}else if ("jzy024".equals(from.getMethod())) {
 			// Sets the "result" quick-cache entry to true before closing.
 			RoseApplication.getInstance().quickCache("result", true);
			ToastMaster.popCenterTips(this, "上传成功");
			finish();
		}
	}

	@Override
	public void onRequestFailed(ApiRequest from, HttpError error) {
		super.onRequestFailed(from, error);
		// Error code -2 shows the error's own cause message; any other code shows a generic tip.
		if (error.getErrorCode() == -2) {
			ToastMaster.shortToast(error.getCauseMessage());
		} else {
			ToastMaster.shortToast("操作失败，稍后再试试吧");
		}
	}

	/**
	 * Builds the final URL lists once every started upload has answered, then chooses edit or
	 * create by goodsId.
	 */
	private void postNew() {

		String pictureUrl = "";
		if (pictureFiles != null) {
			pictureUrl = pictureFiles.getFile_path();
		}
		
		// The small URL is the uploaded big path with each "_b" replaced by "_s"; it is "" when no
		// pictures were uploaded.
		String ic_path = genarateSmallPath(pictureUrl);

		if (voiceFiles != null) {
			voiceUrl = voiceFiles.getFile_path();
		}

		// A remote recording supplies its own path as voiceUrl; any recording supplies its length.
		if (record != null) {
			voiceLength = record.lenght;
			if(record.isNet){
				voiceUrl = record.path;
			}
		}
		
		if(goodsId != null){
			
			// no old photos left when every photo was newly uploaded
			final String oldNetUrls = netUrl.length() > 0 ? netUrl.substring(0, netUrl.length() -3) : "";
			
			String bigUrls = "";
			if(!TextUtils.isEmpty(pictureUrl)){
				bigUrls = pictureUrl + "@X@";
			}
			bigUrls += genarateBigPath(oldNetUrls);
			
			String smallUrls = "";
			if(!TextUtils.isEmpty(ic_path)){
				smallUrls = ic_path + "@X@";
			}
			smallUrls += genarateSmallPath(oldNetUrls);
 			rePostGoods(bigUrls, smallUrls);
		}else{
			postNew(pictureUrl,ic_path);
		}
	}
	
	private void refreshGoodsUI(GoodsItem goodsInfo) {
		String[] ic_urls = null;
		if(goodsInfo.getP_s_url() != null){
			ic_urls = goodsInfo.getP_s_url().split("@X@");
		}
		String[] big_urls = null;
		if(goodsInfo.getP_b_url() != null){
			big_urls = goodsInfo.getP_b_url().split("@X@");
		}
		if(big_urls != null){
			for (int i = 0, len = big_urls.length ; i <len; i++) {
				Photo photo = new Photo();
				// Marks the photo as remote, so submit keeps its URL instead of uploading it.
				photo.isNetUrl = 1;
				photo.thumbPath = ic_urls != null && i < ic_urls.length ? ic_urls[i] : big_urls[i];
				photo.imgPath = big_urls[i];
				photoGrid.addPhoto(photo);
			}
		}
		if (!TextUtils.isEmpty(goodsInfo.getVoice_url())) {
			photoGrid.setRecord(new PhotoGridView.Record(goodsInfo.getVoice_url(), goodsInfo
 					.getVoice_length(), true));
		}

		priceView.setText(Utils.formartRmb(goodsInfo.getItems_price()));
		descriptionView.setText(goodsInfo.getRemark());
		descriptionView.setSelection(descriptionView.getText().length());
		// Truncates a fractional price to int; voiceUrl and voiceLength are kept so an unchanged
		// recording is resent on edit.
		this.price = (int) goodsInfo.getItems_price();
		this.voiceUrl = goodsInfo.getVoice_url();
		this.voiceLength = goodsInfo.getVoice_length();
		// Enables submit directly, without the checks in checkSubmitEnable.
		submitBtn.setEnabled(true);
	}

	/**
	 * Sends the price as a string, whereas the edit request sends it as an int.
	 */
	private void postNew(String p_b_url,String p_s_url) {
		PostGoodsRequest requestBody = new PostGoodsRequest();
		requestBody.setRemark(descriptionView.getText().toString());
		requestBody.setItems_price(String.valueOf(price));
		requestBody.setP_b_url(p_b_url);
		requestBody.setP_s_url(p_s_url);
		requestBody.setVoice_url(voiceUrl);
		requestBody.setVoice_length(voiceLength);
		Request request = new Request(RequestHeader.create("jzy007"),
				requestBody);
		asynRequest(request);
	}

	private void rePostGoods(String p_b_url,String p_s_url) {

 		EditGoodsRequest requestBody = new EditGoodsRequest();
		requestBody.setItems_id(goodsId);
		requestBody.setItems_price(price);
		
		requestBody.setP_b_url(p_b_url);
		requestBody.setP_s_url(p_s_url);
		
		requestBody.setRemark(descriptionView.getText().toString());
		requestBody.setVoice_url(voiceUrl);
		requestBody.setVoice_length(voiceLength);
		Request request = new Request(RequestHeader.create("jzy024"),
				requestBody);
		asynRequest(request);
	}

	/**
	 * Null or empty gives ""; otherwise every "_b" becomes "_s", e.g. "a_b.jpg" gives "a_s.jpg".
	 */
	private String genarateSmallPath(String pictureUrl) {
		return TextUtils.isEmpty(pictureUrl) ? "" : pictureUrl.replace("_b", "_s");
	}
	
	/**
	 * Has no empty guard; callers pass a non-null string, possibly "".
	 */
	private String genarateBigPath(String _b_Path) {
		return _b_Path.replace("_s", "_b");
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
		checkSubmitEnable();
	}

	/**
	 * Enables submit only when Utils.hasEmpty returns false for the description, price is above 0
	 * and the grid has photos; a recording is not required.
	 */
	private void checkSubmitEnable() {
		boolean enable = !Utils.hasEmpty(descriptionView);
		if (enable && price > 0) {
			if (photoGrid.hasPhotos()) {
				submitBtn.setEnabled(true);
			} else {
				submitBtn.setEnabled(false);
			}
		} else {
			submitBtn.setEnabled(false);
		}
	}

}
