/*
 * Runs app-owned downloads whose state lives in DownloadProvider's table. enqueue inserts a
 * pending row, reads it back and hands it to start, which runs download on a thread pool; the
 * constructor does the same for every row not yet successful. download marks the row running,
 * streams the HTTP body into a .tmp file, renames it to the path from Helper, stores that path
 * and, for apks, the archive's package name, then broadcasts completion. remove records the id in
 * mRemoved, which the worker checks between buffers and again after the rename.
 */
package com.lanravio.framework.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.lanravio.framework.download.DownloadProvider.DownloadTableMetaData;
import com.lanravio.framework.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用自己的下载服务: 任务记在DownloadProvider的表里, 在后台线程用HttpURLConnection
 * 下载到Helper.generateSaveFile(title, mimeType, destination, ...)给出的路径.
 * 完成后状态改为成功并发出ACTION_DOWNLOAD_COMPLETE广播; 失败的任务从表中删除, 可以重新加入.
 */
public class DownloadManager {
	/**
	 * Sent with setPackage, so only this app's receivers get it; the extras carry the saved path
	 * and the mime type.
	 */
	public static final String ACTION_DOWNLOAD_COMPLETE = "fans.rose.intent.action.DOWNLOAD_COMPLETE";
	public static final String EXTRA_DATA = "_data";
	public static final String EXTRA_MIME_TYPE = "mimetype";

	private static final String MIME_TYPE_AMR = "audio/amr";
	private static final String NOTIFICATION_CHANNEL = "download";

	private final Context mContext;
	private final ContentResolver mResolver;
	/**
	 * Cached pool: a task gets a new thread when none is idle, so downloads run in parallel with
	 * no queue limit.
	 */
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	/** 已被remove的任务, 下载线程看到后放弃 */
	private final Set<Long> mRemoved = Collections.synchronizedSet(new HashSet<Long>());

	/**
	 * Queries synchronously on the calling thread; each row whose status is not STATUS_SUCCESS,
	 * pending or left running by an earlier process, is started again from the beginning with a
	 * fresh .tmp file.
	 */
	public DownloadManager(Context context) {
		mContext = context.getApplicationContext();
		mResolver = mContext.getContentResolver();
		// 上次进程结束时没下完的任务重新下载
		Cursor c = mResolver.query(DownloadTableMetaData.CONTENT_URI, null,
				DownloadTableMetaData.STATUS + "<>?",
				new String[] { String.valueOf(DownloadTableMetaData.STATUS_SUCCESS) }, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					start(DownloadInfo.fromCursor(c));
				}
			} finally {
				c.close();
			}
		}
	}

	/**
	 * 加入下载队列
	 *
	 * @return 任务id
	 */
	public long enqueue(DownloadRequest request) {
		ContentValues values = new ContentValues();
		values.put(DownloadTableMetaData.URI, request.mUri.toString());
		values.put(DownloadTableMetaData.PACKAGE_NAME, request.mPackageName);
		// Title defaults to the URI's last path segment, e.g. a URI ending in /files/b.apk gives
		// b.apk; the title is both the file name and the key in queryByMimeType, so two tasks with
		// one title share one path.
		values.put(DownloadTableMetaData.TITLE, request.mTitle != null ? request.mTitle : request.mUri.getLastPathSegment());
		values.put(DownloadTableMetaData.DESCRIPTION, request.mDescription);
		values.put(DownloadTableMetaData.MIME_TYPE, request.mMimeType);
		values.put(DownloadTableMetaData.DESTINATION, request.mDestination);
		values.put(DownloadTableMetaData.SOURCE_TYPE, request.mSourceType);
		values.put(DownloadTableMetaData.SHOW_RUNNING_NOTIFICATION, request.mShowRunningNotification ? 1 : 0);
		values.put(DownloadTableMetaData.STATUS, DownloadTableMetaData.STATUS_PENDING);
		Uri uri = mResolver.insert(DownloadTableMetaData.CONTENT_URI, values);
		long id = ContentUris.parseId(uri);
		Cursor c = mResolver.query(uri, null, null, null, null);
		try {
			if (c.moveToFirst()) {
				start(DownloadInfo.fromCursor(c));
			}
		} finally {
			c.close();
		}
		return id;
	}

	/**
	 * 删除任务及其文件, 正在下载的停止
	 */
	public void remove(long id) {
		// Marked before the row is deleted, so a worker mid-stream stops at its next buffer and
		// one that has just renamed deletes the file; ids stay in the set for the manager's
		// lifetime.
		mRemoved.add(id);
		Uri uri = ContentUris.withAppendedId(DownloadTableMetaData.CONTENT_URI, id);
		Cursor c = mResolver.query(uri, null, null, null, null);
		try {
			if (c.moveToFirst()) {
				// Only finished tasks have a path; a running task's .tmp file is deleted by the
				// worker's finally block instead.
				String path = DownloadInfo.fromCursor(c).mFileName;
				if (path != null) {
					new File(path).delete();
				}
			}
		} finally {
			c.close();
		}
		mResolver.delete(uri, null, null);
		cancelNotification(id);
	}

	/**
	 * apk下载任务(下载中和已完成), 以title为键
	 */
	public HashMap<String, DownloadInfo> getDownloadingApks() {
		return queryByMimeType(Helper.MIME_TYPE_APK);
	}

	/**
	 * 语音(audio/amr)下载任务(下载中和已完成), 以title为键
	 */
	public HashMap<String, DownloadInfo> getDownloadingAmr() {
		return queryByMimeType(MIME_TYPE_AMR);
	}

	/**
	 * Rows come sorted by _ID into a map keyed by title, so when titles repeat the row with the
	 * highest id wins.
	 */
	private HashMap<String, DownloadInfo> queryByMimeType(String mimeType) {
		HashMap<String, DownloadInfo> result = new HashMap<String, DownloadInfo>();
		Cursor c = mResolver.query(DownloadTableMetaData.CONTENT_URI, null, DownloadTableMetaData.MIME_TYPE + "=?",
				new String[] { mimeType }, DownloadTableMetaData._ID);
		if (c == null) {
			return result;
		}
		try {
			while (c.moveToNext()) {
				DownloadInfo info = DownloadInfo.fromCursor(c);
				result.put(info.mTitle, info);
			}
		} finally {
			c.close();
		}
		return result;
	}

	private void start(final DownloadInfo info) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				download(info);
			}
		});
	}

	/**
	 * 在下载线程执行
	 */
	private void download(DownloadInfo info) {
		// Any exception in this try, including a non-200 status, a GenerateSaveFileError or a
		// failed rename, lands in the catch that deletes the row.
		Uri uri = ContentUris.withAppendedId(DownloadTableMetaData.CONTENT_URI, info.mId);
		File tmp = null;
		HttpURLConnection conn = null;
		try {
			// Status turns running before connecting, so if the process dies from here on, the row
			// is still not successful and the next constructor restarts it.
			updateStatus(uri, DownloadTableMetaData.STATUS_RUNNING, null, null);
			if (info.mShowRunningNotification) {
				showNotification(info);
			}
			conn = (HttpURLConnection) new URL(info.mUri).openConnection();
			// 15 s to connect and 30 s between reads; a stalled server ends in a timeout exception
			// and the failure path.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int code = conn.getResponseCode();
			// Only 200 is accepted; any other final code, e.g. 404 or 206, throws and the row is
			// deleted.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			// getContentLength is -1 when the length is unknown, which makes Helper skip its
			// free-space check.
			String path = Helper.generateSaveFile(info.mTitle, info.mMimeType, info.mDestination,
					conn.getContentLength(), info.mSourceType);
			// 先写临时文件, 下完再改名, 目标文件存在即是完整的
			tmp = new File(path + ".tmp");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					// Checked once per 8 KB buffer; the return still runs both finally blocks,
					// closing the streams and deleting the .tmp file.
					if (mRemoved.contains(info.mId)) {
						return;
					}
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			File file = new File(path);
			// An earlier file at the same path is removed first, because renameTo may fail when
			// the target exists.
			file.delete();
			if (!tmp.renameTo(file)) {
				throw new IOException("rename failed: " + file);
			}
			tmp = null;
			// Covers a remove that arrived after the last buffer was written, so the finished file
			// is not kept for a deleted task.
			if (mRemoved.contains(info.mId)) {
				file.delete();
				return;
			}
			// apk的包名以下载到的文件为准, 安装后InstallReceiver按包名找到这个任务
			PackageInfo archive = Helper.MIME_TYPE_APK.equals(info.mMimeType)
					? mContext.getPackageManager().getPackageArchiveInfo(path, 0) : null;
			// updateStatus adds the path and package columns only when non-null, so a non-apk or
			// an unparsable apk keeps the package name given in the request.
			updateStatus(uri, DownloadTableMetaData.STATUS_SUCCESS, path, archive != null ? archive.packageName : null);
			Logger.i("DownloadManager", "downloaded " + info.mUri + " -> " + path);

			Intent intent = new Intent(ACTION_DOWNLOAD_COMPLETE);
			intent.setPackage(mContext.getPackageName());
			intent.putExtra(EXTRA_DATA, path);
			intent.putExtra(EXTRA_MIME_TYPE, info.mMimeType);
			mContext.sendBroadcast(intent);
		} catch (Exception e) {
			Logger.e("DownloadManager", "download failed " + info.mUri + ": " + e);
			mResolver.delete(uri, null, null);
		} finally {
			if (tmp != null) {
				tmp.delete();
			}
			if (conn != null) {
				conn.disconnect();
			}
			// Cancelled on success, failure and removal alike, so the ongoing notification goes
			// away with the worker.
			if (info.mShowRunningNotification) {
				cancelNotification(info.mId);
			}
		}
	}

	private void updateStatus(Uri uri, int status, String path, String packageName) {
		ContentValues values = new ContentValues();
		values.put(DownloadTableMetaData.STATUS, status);
		if (path != null) {
			values.put(DownloadTableMetaData.DATA, path);
		}
		if (packageName != null) {
			values.put(DownloadTableMetaData.PACKAGE_NAME, packageName);
		}
		mResolver.update(uri, values, null, null);
	}

	@SuppressWarnings("deprecation")
	private void showNotification(DownloadInfo info) {
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android O a notification needs a channel; creating the same channel id again does
		// not make a duplicate, so doing it per task is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, "下载",
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(mContext, NOTIFICATION_CHANNEL);
		} else {
			builder = new Notification.Builder(mContext);
		}
		builder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle("正在下载")
				.setContentText(Uri.parse(info.mUri).getLastPathSegment())
				.setOngoing(true)
				.setProgress(0, 0, true);
		// Tagged with the channel id and keyed by the task id cast to int, matching
		// cancelNotification.
		nm.notify(NOTIFICATION_CHANNEL, (int) info.mId, builder.getNotification());
	}

	private void cancelNotification(long id) {
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(NOTIFICATION_CHANNEL, (int) id);
	}

	/**
	 * 一个下载请求
	 */
	public static class DownloadRequest {
		final Uri mUri;
		String mPackageName;
		String mTitle;
		String mDescription;
		String mMimeType;
		int mDestination;
		int mSourceType;
		boolean mShowRunningNotification;

		public DownloadRequest(Uri uri) {
			mUri = uri;
		}

		public DownloadRequest setPackageName(String packageName) {
			mPackageName = packageName;
			return this;
		}

		/**
		 * 任务的键, 也是保存的文件名(见Helper.generateSaveFile)
		 */
		public DownloadRequest setTitle(String title) {
			mTitle = title;
			return this;
		}

		public DownloadRequest setDescription(String description) {
			mDescription = description;
			return this;
		}

		public DownloadRequest setMimeType(String mimeType) {
			mMimeType = mimeType;
			return this;
		}

		/**
		 * 0: 磁盘缓存目录(目前唯一的位置)
		 */
		public DownloadRequest setDestination(int destination) {
			mDestination = destination;
			return this;
		}

		public DownloadRequest setSourceType(int sourceType) {
			mSourceType = sourceType;
			return this;
		}

		/**
		 * 下载中在通知栏显示
		 */
		public DownloadRequest setShowRunningNotification(boolean show) {
			mShowRunningNotification = show;
			return this;
		}
	}
}
