/*
 * Stand-in for the Umeng social (share) SDK, not served by any registry. Nothing is sent to any
 * platform: a share reports success to the caller's listener (onStart, then onComplete with 200).
 */
package com.umeng.socialize.media;

/**
 * What is shared: title, text, image and link. The stand-in sends it nowhere.
 */
public abstract class BaseShareContent {

	public void setTitle(String title) {
	}

	public void setShareContent(String shareContent) {
	}

	public void setShareImage(UMImage shareImage) {
	}

	public void setTargetUrl(String targetUrl) {
	}
}
