/*
 * Holds device and environment data for the process and fans out connectivity changes.
 * BaseApplaction calls init, which creates the instance and registers a receiver for connectivity
 * broadcasts; getInstance returns that instance, or null before init. On each broadcast the
 * receiver checks availability through NetworkUtil and calls every registered listener with the
 * result. Display metrics are whatever was last set, while the device id and the download manager
 * are computed on first request and kept.
 */
package com.lanravio.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.lanravio.framework.download.DownloadManager;
import com.lanravio.framework.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 设备与运行环境信息, 并转发网络连接变化
 */
public class Session {
	private static Session instance;

	private final Context context;
	private DisplayMetrics displayMetrics;
	private String deviceId;
	private DownloadManager downloadManager;
	private final List<NetworkChangedListener> networkChangedListeners = new ArrayList<NetworkChangedListener>();

	private Session(Context context) {
		this.context = context;
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				boolean connected = NetworkUtil.isNetworkAvailable(ctx);
				// Iterates a copy so a listener can add or remove listeners during its callback
				// without a ConcurrentModificationException.
				for (NetworkChangedListener listener : new ArrayList<NetworkChangedListener>(networkChangedListeners)) {
					listener.onNetworkStateChanged(connected);
				}
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	static Session init(Context context) {
		instance = new Session(context);
		return instance;
	}

	public static Session getInstance() {
		return instance;
	}

	public DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}

	public void setDisplayMetrics(DisplayMetrics displayMetrics) {
		this.displayMetrics = displayMetrics;
	}

	/**
	 * 设备标识, 取不到ANDROID_ID时生成一个并保存
	 */
	public String getDeviceId() {
		// Lookup order is ANDROID_ID, then an id saved earlier in the "session" preferences, then
		// a new random UUID saved there so later runs return the same value.
		if (deviceId == null) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (deviceId == null) {
				SP sp = new SP("session");
				deviceId = sp.getString("device_id", null);
				if (deviceId == null) {
					deviceId = UUID.randomUUID().toString();
					sp.putString("device_id", deviceId);
				}
			}
		}
		return deviceId;
	}

	public String getVersionName() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 下载服务, 第一次用到时创建
	 */
	public DownloadManager getDownloadManager() {
		// Building the DownloadManager restarts every unfinished task in the download table, so
		// the first call here is what resumes them.
		if (downloadManager == null) {
			downloadManager = new DownloadManager(context);
		}
		return downloadManager;
	}

	public void addNetworkChangedListener(NetworkChangedListener listener) {
		networkChangedListeners.add(listener);
	}

	public void removeNetworkChangedListener(NetworkChangedListener listener) {
		networkChangedListeners.remove(listener);
	}

	public interface NetworkChangedListener {
		void onNetworkStateChanged(boolean isConnected);
	}
}
