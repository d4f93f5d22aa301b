/*
 * Maps a task key to a file path under the disk cache's download directory, first checking that
 * the directory exists and, when the size is known, that it has room.
 */
package com.lanravio.framework.download;

import com.lanravio.framework.utils.Utils;

import java.io.File;

/**
 * 下载文件的存放位置
 */
public class Helper {
	static final String MIME_TYPE_APK = "application/vnd.android.package-archive";

	/**
	 * 下载文件的保存路径: 磁盘缓存的download目录下以key为名的文件(apk补上.apk后缀).
	 * 同一key总得到同一路径, 所以下载完成后可用它找回文件.
	 * destination只有0(缓存目录), sourceType不影响路径.
	 *
	 * @param contentLength 文件大小, 大于0时检查剩余空间
	 * @throws GenerateSaveFileError 目录不可用或空间不足
	 */
	public static String generateSaveFile(String key, String mimeType, int destination, long contentLength,
			int sourceType) throws GenerateSaveFileError {
		File dir = Utils.getDiskCachePath("download");
		if (!dir.isDirectory()) {
			throw new GenerateSaveFileError("下载目录不可用: " + dir);
		}
		if (contentLength > 0 && dir.getUsableSpace() < contentLength) {
			throw new GenerateSaveFileError("存储空间不足");
		}
		String name = key;
		// The suffix is added only for the apk mime type and only once, e.g. key app gives app.apk
		// and app.apk stays app.apk; other types keep the key as it is.
		if (MIME_TYPE_APK.equals(mimeType) && !name.endsWith(".apk")) {
			name = name + ".apk";
		}
		return new File(dir, name).getAbsolutePath();
	}

	public static class GenerateSaveFileError extends Exception {

		public GenerateSaveFileError(String message) {
			super(message);
		}
	}
}
