package com.lanravio.framework.utils;

import android.os.Build;

/**
 * 系统版本判断
 */
public class VersionUtils {

	public static boolean isHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
