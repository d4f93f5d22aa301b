/*
 * Stand-in for the modified Volley's HttpError, which the served Volley 1.0.19 lacks.
 * Written for this project from its callers; not the original library code.
 */
package com.android.volley;

/**
 * A failed request: either the server answered with a failure code (errorCode is that code and
 * causeMessage the server's message), or no usable answer came (errorCode -1).
 */
public class HttpError extends VolleyError {
	private final int errorCode;
	private final String causeMessage;
	private final boolean serverResponded;

	public HttpError(int errorCode, String causeMessage, boolean serverResponded) {
		super(causeMessage);
		this.errorCode = errorCode;
		this.causeMessage = causeMessage;
		this.serverResponded = serverResponded;
	}

	public HttpError(Throwable cause) {
		super(cause);
		this.errorCode = -1;
		this.causeMessage = "网络不给力，请稍后再试";
		this.serverResponded = false;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getCauseMessage() {
		return causeMessage;
	}

	public boolean isServerRespondedError() {
		return serverResponded;
	}

	@Override
	public String getMessage() {
		return causeMessage;
	}
}
