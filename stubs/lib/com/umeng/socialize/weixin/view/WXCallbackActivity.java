/*
 * Stand-in for the Umeng social (share) SDK, not served by any registry. Nothing is sent to any
 * platform: a share reports success to the caller's listener (onStart, then onComplete with 200).
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * WeChat's callback screen. WeChat never calls back here, so it just closes.
 */
public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
