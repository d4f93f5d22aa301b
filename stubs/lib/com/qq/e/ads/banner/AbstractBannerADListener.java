/*
 * Stand-in for the Tencent GDT ads SDK (not served by any registry): the banner's callbacks.
 */
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {

	/** No ad to show; the stand-in always reports this. */
	public abstract void onNoAD(int errorCode);

	/** An ad arrived; the stand-in never reports this. */
	public abstract void onADReceiv();
}
