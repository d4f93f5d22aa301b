/*
 * Stand-in for the Tencent GDT ads SDK (not served by any registry). Ads show nothing: the banner
 * is an empty view, and each loadAD reports "no ad" to the listener on the main thread.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
	/** Error code passed to onNoAD: no ad available. */
	public static final int NO_AD = 501;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AbstractBannerADListener listener;

	public BannerView(Activity activity, ADSize size, String appId, String posId) {
		super(activity);
	}

	public void setRefresh(int seconds) {
	}

	public void setADListener(AbstractBannerADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onNoAD(NO_AD);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
