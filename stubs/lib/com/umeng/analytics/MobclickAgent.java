/*
 * Stand-in for the Umeng analytics SDK (not served by any registry). Analytics records nothing:
 * the calls only let the app's code run.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String value) {
	}
}
