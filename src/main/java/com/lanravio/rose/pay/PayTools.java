/*
 * Runs an Alipay SDK payment on a new background thread and reads resultStatus out of the SDK's
 * result string. It then posts the outcome to the main thread, where it becomes a success callback
 * or a failure callback with a Chinese reason.
 */
package com.lanravio.rose.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.lanravio.framework.utils.Logger;

/**
 * 第三方支付. 目前只有支付宝: 服务器返回的订单串(payInfo)交给支付宝SDK,
 * 结果在主线程通知OnPayResultLinstener.
 */
public class PayTools {
	/** 支付宝, 与请求里的three_type "0"一致 */
	public static final int PAY_TYPE_ZFB = 0;

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnPayResultLinstener listener;

	private PayTools(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Not a singleton: each call builds a new instance bound to the given activity, with its own
	 * listener.
	 */
	public static PayTools getInstance(Activity activity) {
		return new PayTools(activity);
	}

	public void setOnPayResultLinstener(OnPayResultLinstener listener) {
		this.listener = listener;
	}

	/**
	 * 支付宝支付. SDK的pay会阻塞, 所以在后台线程调用
	 */
	public void payByZFB(final String payInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(activity).pay(payInfo);
				Logger.i("PayTools", "zfb result: " + result);
				final String status = getValue(result, "resultStatus");
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The listener is read when the result arrives, not when payByZFB was
						// called.
						if (listener == null) {
							return;
						}
						if ("9000".equals(status)) {
							listener.paySuccessfullResult(PAY_TYPE_ZFB, result);
						} else if ("8000".equals(status)) {
							// 支付宝还在处理, 结果以服务器为准
							listener.faildPayResult(PAY_TYPE_ZFB, "支付结果确认中");
						} else if ("6001".equals(status)) {
							listener.faildPayResult(PAY_TYPE_ZFB, "支付已取消");
						} else {
							// Any other status is reported as a plain failure, including a null
							// one when the key is missing.
							listener.faildPayResult(PAY_TYPE_ZFB, "支付失败");
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 从"resultStatus={9000};memo={...};result={...}"中取出key的值
	 */
	private static String getValue(String result, String key) {
		if (result == null) {
			return null;
		}
		for (String part : result.split(";")) {
			// For "resultStatus={6001};memo={}" and the key "resultStatus", the part matches and
			// substring(14, length - 1) gives "6001"; 14 is the key length of 12 plus the two
			// characters of "={".
			if (part.startsWith(key + "={") && part.endsWith("}")) {
				return part.substring(key.length() + 2, part.length() - 1);
			}
		}
		return null;
	}

	public interface OnPayResultLinstener {
		void paySuccessfullResult(int payType, String result);

		void faildPayResult(int payType, String failReason);
	}
}
