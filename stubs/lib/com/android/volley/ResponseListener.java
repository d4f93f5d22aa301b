/*
 * Stand-in for the modified Volley's ResponseListener, which the served Volley 1.0.19 lacks.
 * Written for this project from its callers; not the original library code.
 */
package com.android.volley;

/**
 * One listener for both outcomes of a request.
 */
public interface ResponseListener<T> {
	void onResponse(T response);

	void onError(HttpError error);
}
