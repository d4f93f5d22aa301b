/*
 * Screen for writing a review of one purchased item. launchForResult passes the item as a
 * parcelable extra. initData copies its order, item and user ids plus the current user's nickname
 * into one DoEvaluationRequest. The radio group and checkbox listeners then keep review_type and
 * is_anonymous in that same request up to date. Pressing the button checks the text and sends the
 * request as "jzy029". On success the screen caches a flag, returns RESULT_OK and finishes; on
 * failure it shows a toast.
 */
package com.lanravio.rose.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.android.volley.HttpError;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RemoteImageView;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.rose.R;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.User;
import com.lanravio.rose.api.entity.GoodsOrOrderItem;
import com.lanravio.rose.api.request.DoEvaluationRequest;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;
import com.lanravio.rose.utils.Utils;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

public class DoEvaluationActivity extends NetworkActivity implements RadioGroup.OnCheckedChangeListener,CompoundButton.OnCheckedChangeListener,OnRippleCompleteListener{
	
	    /**
	     * Item under review, read from the "goods_info" extra; its icon is shown and its order,
	     * item and user ids go into the request.
	     */
	    GoodsOrOrderItem goodsInfo;
	    private RemoteImageView goodsImgIv;
    	private EditText evaluationContentEt;
    	private RadioGroup evaluationRg;
    	private CheckBox ifAnonymousCb;
    	private RippleButton sureBtn;
    	/**
    	 * Built once in initData and changed in place by the listeners until sent, so it always
    	 * holds the latest review type and anonymity choice.
    	 */
    	private DoEvaluationRequest evaluationRequest;
    	
	
    	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_do_evaluation);
			setTitle(R.string.evaluation);
			initView();
			initData();
		}
    	
    	private void initView() {
    		goodsImgIv = (RemoteImageView)findViewById(R.id.goods_img_iv);
    		evaluationContentEt = (EditText)findViewById(R.id.evaluation_content_et);
    		evaluationRg = (RadioGroup)findViewById(R.id.evaluation_rg);
    		ifAnonymousCb = (CheckBox)findViewById(R.id.if_anonymous_cb);
    		sureBtn = (RippleButton)findViewById(R.id.sure_btn);
    		evaluationRg.setOnCheckedChangeListener(this);
    		ifAnonymousCb.setOnCheckedChangeListener(this);
    		sureBtn.setOnRippleCompleteListener(this);
    	}
    	
    	private void initData(){
    		goodsInfo  = getIntent().getParcelableExtra("goods_info");
			if (goodsInfo != null) {
				goodsImgIv.setImageUri(R.drawable.img_empty_list_mini, goodsInfo.getItems_icon());
			}
			evaluationRequest = new DoEvaluationRequest();
			evaluationRequest.setOrder_id(goodsInfo.getOrder_id());
			evaluationRequest.setItems_id(goodsInfo.getItems_id());
			evaluationRequest.setNick_name(User.get().getNickname());
			evaluationRequest.setUser_id(goodsInfo.getUser_id());
			// setOnCheckedChangeListener reports only later changes, so the box's starting state
			// is pushed into the request by hand here.
			onCheckedChanged(ifAnonymousCb, ifAnonymousCb.isChecked());
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Good maps to review_type 0 and bad to 1, the same codes EvaluationActivity passes to
			// its two tabs; until a button is checked this class sets no review_type.
			switch (checkedId) {
			case R.id.good_evaluation_rb:
				evaluationRequest.setReview_type(0);
				break;
			case R.id.bad_evaluation_rb:
				evaluationRequest.setReview_type(1);
				break;
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			// Checked sends is_anonymous 0 and unchecked sends 1; initData sets it from the box.
			if(isChecked)
				evaluationRequest.setIs_anonymous(0);
			else
				evaluationRequest.setIs_anonymous(1);
		}

		@Override
		public void onComplete(View v) {
			// The empty check runs first, then the limit: 500 characters are accepted, 501 are
			// rejected, and the request is not sent in either failing case.
			if(v.getId() == R.id.sure_btn){
				if(Utils.hasEmpty(evaluationContentEt)){
					ToastMaster.shortToast("评论内容不能为空");
				}else if(evaluationContentEt.length()>500){
					ToastMaster.shortToast("评论内容长度不能超过500字");
				}else{
					evaluationRequest.setReview_content(evaluationContentEt.getText().toString());
					// "jzy029" is the method code that doStuffWithResult and onRequestFailed match
					// on to recognise this submission.
					Request request = new Request(RequestHeader.create("jzy029"), evaluationRequest);
					asynRequest(request);
				}
			}
		}
		@Override
		public void doStuffWithResult(ApiRequest request, ApiResponse<?> result) {
			super.doStuffWithResult(request, result);
			if("jzy029".equals(request.getMethod())){
				ToastMaster.shortToast(result.getMessage());
				// Stores true under "evaluation_ok" in the application's quick cache before
				// returning RESULT_OK.
				RoseApplication.getInstance().quickCache("evaluation_ok", true);
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
		
		@Override
		public void onRequestFailed(ApiRequest request, HttpError error) {
			super.onRequestFailed(request, error);
			if ("jzy029".equals(request.getMethod())) {
				// Error code -1 gets a generic retry toast, and a server-side error shows the
				// server's message; any other failure adds nothing here beyond what super does.
				if (error.getErrorCode() == -1) {
					ToastMaster.shortToast("操作失败，请稍候再试");
				} else if (error.isServerRespondedError()) {
					ToastMaster.shortToast(error.getCauseMessage());
				}
			}
		}
		
    /**
     * The caller gets RESULT_OK only after a successful submission; backing out gives whatever
     * default result the activity has.
     */
    public static void launchForResult(Activity context,int requestCode,GoodsOrOrderItem goodsInfo) {
		Intent intent = new Intent(context, DoEvaluationActivity.class);
		intent.putExtra("goods_info", goodsInfo);
		context.startActivityForResult(intent, requestCode);
	}
}
