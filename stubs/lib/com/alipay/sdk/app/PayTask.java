/*
 * Stand-in for the Alipay SDK's PayTask (the SDK is not served by any registry). No payment is
 * made: pay answers "unpaid" (resultStatus 6001, 用户取消) unless a test's own call to
 * answerNext sets the next answer. Nothing else calls answerNext.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String nextResult;

	public PayTask(Activity activity) {
	}

	/**
	 * Like the SDK: blocks (call it off the main thread) and returns
	 * "resultStatus={..};memo={..};result={..}".
	 */
	public String pay(String orderInfo) {
		String answer;
		synchronized (PayTask.class) {
			answer = nextResult;
			nextResult = null;
		}
		if (answer != null) {
			return answer;
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}

	/**
	 * For tests only: the next pay call (just one) answers with this status, e.g. "9000" paid.
	 */
	public static void answerNext(String resultStatus, String memo) {
		synchronized (PayTask.class) {
			nextResult = "resultStatus={" + resultStatus + "};memo={" + memo + "};result={}";
		}
	}
}
