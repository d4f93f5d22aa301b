/*
 * In-memory copy of one row of the download table, built by fromCursor from the cursor's current
 * position. Every column is looked up by name with getColumnIndexOrThrow, so the cursor must come
 * from a query with a null or complete projection, otherwise fromCursor throws
 * IllegalArgumentException.
 */
package com.lanravio.framework.download;

import android.database.Cursor;

import com.lanravio.framework.download.DownloadProvider.DownloadTableMetaData;

/**
 * 下载表中的一条任务
 */
public class DownloadInfo {
	public long mId;
	public String mUri;
	public String mPackageName;
	public String mTitle;
	public String mDescription;
	public String mMimeType;
	public int mDestination;
	public int mSourceType;
	public boolean mShowRunningNotification;
	public int mStatus;
	/** 下载完成后文件的路径 */
	public String mFileName;

	static DownloadInfo fromCursor(Cursor c) {
		DownloadInfo info = new DownloadInfo();
		info.mId = c.getLong(c.getColumnIndexOrThrow(DownloadTableMetaData._ID));
		info.mUri = c.getString(c.getColumnIndexOrThrow(DownloadTableMetaData.URI));
		info.mPackageName = c.getString(c.getColumnIndexOrThrow(DownloadTableMetaData.PACKAGE_NAME));
		info.mTitle = c.getString(c.getColumnIndexOrThrow(DownloadTableMetaData.TITLE));
		info.mDescription = c.getString(c.getColumnIndexOrThrow(DownloadTableMetaData.DESCRIPTION));
		info.mMimeType = c.getString(c.getColumnIndexOrThrow(DownloadTableMetaData.MIME_TYPE));
		info.mDestination = c.getInt(c.getColumnIndexOrThrow(DownloadTableMetaData.DESTINATION));
		info.mSourceType = c.getInt(c.getColumnIndexOrThrow(DownloadTableMetaData.SOURCE_TYPE));
		// enqueue stores 1 or 0 here; any nonzero value reads as true.
		info.mShowRunningNotification = c.getInt(c.getColumnIndexOrThrow(DownloadTableMetaData.SHOW_RUNNING_NOTIFICATION)) != 0;
		info.mStatus = c.getInt(c.getColumnIndexOrThrow(DownloadTableMetaData.STATUS));
		// DATA stays null until a download succeeds and updateStatus records the saved path.
		info.mFileName = c.getString(c.getColumnIndexOrThrow(DownloadTableMetaData.DATA));
		return info;
	}
}
