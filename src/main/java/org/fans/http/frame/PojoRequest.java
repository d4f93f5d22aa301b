package org.fans.http.frame;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.HttpError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ResponseListener;
import com.android.volley.VolleyError;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 由ParamsBuilder构建的Volley请求. 设置了ApiRequest时, 回复由它解析, 失败码变成HttpError;
 * 否则交出回复原文.
 */
public class PojoRequest<T> extends Request<T> {
	private final ParamsBuilder paramsBuilder;
	/**
	 * May be null; both delivery methods then drop the result.
	 */
	private final ResponseListener<T> listener;
	/**
	 * Left null, the response text itself is delivered as T. Once set, the text is parsed into an
	 * ApiResponse.
	 */
	private ApiRequest apiRequest;
	private FormFileUploadingListener formFileUploadingListener;
	/**
	 * Recorded by getBody when Volley serializes the request, then read later in deliverResponse.
	 */
	private long bodyLength;

	public PojoRequest(int method, ParamsBuilder paramsBuilder, ResponseListener<T> listener) {
		// Volley's own error listener is null because deliverError is overridden to route errors
		// to the listener.
		super(method, paramsBuilder.getUrl(), null);
		this.paramsBuilder = paramsBuilder;
		this.listener = listener;
		// 非幂等的操作不重试
		setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
		setShouldCache(false);
	}

	public void setKey(String key) {
		// The key becomes the Volley tag, which RequestQueue.cancelAll(tag) matches.
		setTag(key);
	}

	public void setFormFileUploadingListener(FormFileUploadingListener listener) {
		this.formFileUploadingListener = listener;
	}

	public void setApiRequest(ApiRequest apiRequest) {
		this.apiRequest = apiRequest;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return paramsBuilder.getHeaders();
	}

	@Override
	public String getBodyContentType() {
		return paramsBuilder.getBodyContentType();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		byte[] body = paramsBuilder.getBody();
		// A null body counts as length 0, so no upload progress is reported for it.
		bodyLength = body == null ? 0 : body.length;
		return body;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		String text;
		try {
			// The body is decoded as UTF-8, falling back to the platform charset.
			text = new String(response.data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			text = new String(response.data);
		}
		if (apiRequest == null) {
			// Without an ApiRequest, T must be String for this unchecked cast to hold.
			return Response.success((T) text, null);
		}
		ApiResponse<?> result;
		try {
			result = apiRequest.parse(text);
		} catch (RuntimeException e) {
			// Parse failures become HttpError through Volley's error path instead of throwing on
			// the network thread.
			return Response.error(new HttpError(e));
		}
		if (result == null || !result.isSuccess()) {
			// A null result gives code -1 and a null message, with the third argument false. A
			// non-success result passes its own code and message, with the third argument true.
			return Response.error(new HttpError(result == null ? -1 : result.getResultCode(),
					result == null ? null : result.getMessage(), result != null));
		}
		// T must be a type that the ApiResponse can be cast to, as HttpTaskExecutor uses
		// ApiResponse<?>.
		return Response.success((T) result, null);
	}

	@Override
	protected void deliverResponse(T response) {
		// 回复到达时请求正文已全部发出; 在主线程报告, 这时调用者已设好了进度监听
		if (formFileUploadingListener != null && bodyLength > 0) {
			// Reports count equal to current, meaning 100%, and only once at the end rather than
			// as the bytes are written.
			formFileUploadingListener.onUploading(bodyLength, bodyLength);
		}
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		if (listener != null) {
			// Other VolleyErrors, such as timeouts, are wrapped so the listener only ever sees
			// HttpError.
			listener.onError(error instanceof HttpError ? (HttpError) error : new HttpError(error));
		}
	}

	/**
	 * 表单文件上传进度: count为正文总字节数, current为已发出的字节数
	 */
	public interface FormFileUploadingListener {
		void onUploading(long count, long current);
	}
}
