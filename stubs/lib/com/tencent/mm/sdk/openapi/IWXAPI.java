/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served by any registry).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);
}
