/*
 * Stand-in for the Umeng social (share) SDK, not served by any registry. Nothing is sent to any
 * platform: a share reports success to the caller's listener (onStart, then onComplete with 200).
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public void closeToast() {
	}

	public void cleanListeners() {
	}

	/**
	 * The stand-in starts no SSO sign-in, so no handler waits for an activity result.
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
