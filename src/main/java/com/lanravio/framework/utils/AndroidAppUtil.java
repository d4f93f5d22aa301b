package com.lanravio.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 已安装应用的查询
 */
public class AndroidAppUtil {

	/**
	 * 查询packageName是否已安装, 结果立即交给callback
	 */
	public static void isAppInstalled(Context context, String packageName, Callback callback) {
		boolean exist;
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			exist = true;
		} catch (PackageManager.NameNotFoundException e) {
			exist = false;
		}
		callback.callBack(exist);
	}

	public interface Callback {
		void callBack(boolean exist);
	}
}
