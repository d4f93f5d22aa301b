/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served by any registry). The API it
 * makes talks to no WeChat: registerApp just answers true.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}
		};
	}
}
