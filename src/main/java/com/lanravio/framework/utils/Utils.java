package com.lanravio.framework.utils;

import com.lanravio.framework.BaseApplaction;

import java.io.File;

/**
 * 框架通用工具
 */
public class Utils {

	/**
	 * 磁盘缓存目录, subDir为null时返回缓存根目录
	 */
	public static File getDiskCachePath(String subDir) {
		File root = BaseApplaction.getInstance().getExternalCacheDir();
		if (root == null) {
			root = BaseApplaction.getInstance().getCacheDir();
		}
		File dir = subDir == null ? root : new File(root, subDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
