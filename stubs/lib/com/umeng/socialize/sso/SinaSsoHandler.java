/*
 * Stand-in for the Umeng social (share) SDK, not served by any registry. Nothing is sent to any
 * platform: a share reports success to the caller's listener (onStart, then onComplete with 200).
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

	public void setTargetUrl(String url) {
	}
}
