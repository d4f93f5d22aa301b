/*
 * Runs API requests on a single Volley queue and calls back on the main thread. init must be
 * called before getInstance. Each execute overload reduces to the last one, which builds a POST
 * PojoRequest from the request's ParamsBuilder and sets the ApiRequest for parsing. It can also
 * show a LoadingDialog that closes on success or failure.
 */
package org.fans.http.frame.toolbox;

import android.content.Context;

import com.android.volley.HttpError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ResponseListener;
import com.android.volley.toolbox.Volley;
import com.lanravio.framework.widget.LoadingDialog;

import org.fans.http.frame.PojoRequest;
import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

/**
 * 异步执行接口请求, 结果在主线程回调; 需要时在请求期间显示等待框
 */
public class HttpTaskExecutor {
	/**
	 * Null until init runs, so getInstance returns null before then.
	 */
	private static HttpTaskExecutor instance;
	private final RequestQueue queue;

	private HttpTaskExecutor(Context context) {
		// Using the application context keeps the queue from holding a reference to the caller's
		// Activity.
		queue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static synchronized void init(Context context) {
		// Later init calls are ignored, and the first context's queue stays in use.
		if (instance == null) {
			instance = new HttpTaskExecutor(context);
		}
	}

	public static HttpTaskExecutor getInstance() {
		return instance;
	}

	public PojoRequest<ApiResponse<?>> execute(ApiRequest request, ResponseListener<ApiResponse<?>> listener) {
		// No dialog and no tag, so the request cannot be cancelled by key.
		return execute(null, false, request, null, listener);
	}

	public PojoRequest<ApiResponse<?>> execute(Context context, boolean showDialog, final ApiRequest request, String key,
			final TaskResultPicker picker) {
		// Adapts the picker to a listener, passing the original request along so one picker can
		// tell requests apart.
		return execute(context, showDialog, request, key, new ResponseListener<ApiResponse<?>>() {
			@Override
			public void onResponse(ApiResponse<?> response) {
				picker.doStuffWithResult(request, response);
			}

			@Override
			public void onError(HttpError error) {
				picker.onRequestFailed(request, error);
			}
		});
	}

	public PojoRequest<ApiResponse<?>> execute(Context context, boolean showDialog, ApiRequest request, String key,
			final ResponseListener<ApiResponse<?>> listener) {
		// A dialog appears only when it is requested and a context is given.
		final LoadingDialog dialog = showDialog && context != null ? new LoadingDialog(context) : null;
		PojoRequest<ApiResponse<?>> pojoRequest = new PojoRequest<ApiResponse<?>>(Request.Method.POST,
				request.getParamsBuilder(), new ResponseListener<ApiResponse<?>>() {
					@Override
					public void onResponse(ApiResponse<?> response) {
						if (dialog != null) {
							dialog.dismiss();
						}
						// The dialog is closed before the caller's code runs, in both the success
						// and the error branch.
						listener.onResponse(response);
					}

					@Override
					public void onError(HttpError error) {
						if (dialog != null) {
							dialog.dismiss();
						}
						listener.onError(error);
					}
				});
		// Without this the raw response string would be delivered where an ApiResponse is
		// expected.
		pojoRequest.setApiRequest(request);
		pojoRequest.setKey(key);
		if (dialog != null) {
			// The dialog is shown before the request is queued, so it is up before any callback
			// can dismiss it.
			dialog.show();
		}
		queue.add(pojoRequest);
		// Returned so the caller can attach an upload listener, which is still in time because
		// delivery happens later on the main thread.
		return pojoRequest;
	}

	/**
	 * 接收请求结果
	 */
	public interface TaskResultPicker {
		void doStuffWithResult(ApiRequest request, ApiResponse<?> result);

		void onRequestFailed(ApiRequest request, HttpError error);
	}
}
