/*
 * Shows a bottom sheet with reply, delete and cancel buttons for one post or reply id. Reply is
 * passed straight to the listener; delete sends an asynchronous delete request and reports success
 * or failure through onDelete. Every button press dismisses the dialog at once, so the delete
 * result arrives after the dialog has closed.
 */
package com.lanravio.rose.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.android.volley.HttpError;
import com.android.volley.ResponseListener;
import com.lanravio.framework.utils.ToastMaster;
import com.lanravio.framework.widget.OnRippleCompleteListener;
import com.lanravio.framework.widget.RippleButton;
import com.lanravio.framework.widget.ValidDialog;
import com.lanravio.rose.R;
import com.lanravio.rose.api.request.DeletePostOrReplyRequest;
import com.lanravio.rose.api.request.Request;
import com.lanravio.rose.api.request.RequestHeader;

import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.toolbox.HttpTaskExecutor;

public class PostReplyOrDeleteDialog extends ValidDialog implements OnRippleCompleteListener {
	
	private OnReplyOrDeleteListener onListener;

	private RippleButton postReplyBtn;
	private RippleButton postDeleteBtn;
	private RippleButton cancleBtn;
	private String replyId;
	
	public PostReplyOrDeleteDialog(Context context, String replyId) {
		super(context, R.style.BottomPushDialog);
		setContentView(R.layout.dialog_reply_or_delete);
		this.replyId=replyId;
		
		// Sets gravity and width on the window's attributes so the sheet is anchored at the bottom
		// and spans the full width.
		WindowManager.LayoutParams param = getWindow().getAttributes();
		param.gravity = Gravity.BOTTOM;
		param.width = WindowManager.LayoutParams.MATCH_PARENT;
		
		postReplyBtn = (RippleButton) findViewById(R.id.post_reply_bt);
		postDeleteBtn = (RippleButton) findViewById(R.id.post_delete_bt);
		cancleBtn = (RippleButton) findViewById(R.id.cancle);
		postReplyBtn.setOnRippleCompleteListener(this);
		postDeleteBtn.setOnRippleCompleteListener(this);
		cancleBtn.setOnRippleCompleteListener(this);
	}
	
	public void setOnReplyOrDeleteListener(OnReplyOrDeleteListener onReplyOrDeleteListener){
		this.onListener=onReplyOrDeleteListener;
	}

	@Override
	public void onComplete(View v) {
		// Cancel matches neither branch and only reaches dismiss.
		if(v.getId() == R.id.post_reply_bt){
			if(onListener!=null){
				onListener.onReply();
			}
		}else if(v.getId() == R.id.post_delete_bt){			 
			// The request carries the id given to the constructor with type 1; the listener hears
			// onDelete(true) on a response and onDelete(false) with the error's cause message
			// shown on failure.
			DeletePostOrReplyRequest body = new DeletePostOrReplyRequest();
			body.setPost_id(replyId);
			body.setType(1);
			Request request = new Request(RequestHeader.create("jzy064"), body);
			HttpTaskExecutor.getInstance().execute(getContext(), true, request,
					null, new ResponseListener<ApiResponse<?>>() {

						@Override
						public void onResponse(ApiResponse<?> response) {					 	
							ToastMaster.shortToast("删除成功");
							if(onListener!=null){
								onListener.onDelete(true);
							}
						}

						@Override
						public void onError(HttpError httpError) {
							ToastMaster.shortToast(httpError.getCauseMessage());
							if(onListener!=null){
								onListener.onDelete(false);
							}
						}
					});
		}
		// Runs for every button, before any delete response, so callbacks must not rely on the
		// dialog still being shown.
		dismiss();
	}
	
	public interface OnReplyOrDeleteListener{
		void onReply();
		void onDelete(boolean deleted);
	}
}
