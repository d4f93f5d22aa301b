/*
 * Content provider over one SQLite table of download tasks, addressed either as the whole table or
 * as one row by appending its id. URI_MATCHER classifies each URI; whereOf and argsOf turn a row
 * URI into an _id=? clause placed before any caller selection, so query, update and delete share
 * one path. insert accepts only the table URI and returns the new row's URI.
 */
package com.lanravio.framework.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * 下载任务表. 每次增删改都通知CONTENT_URI(及其子路径)的ContentObserver.
 */
public class DownloadProvider extends ContentProvider {
	public static final String AUTHORITY = "com.lanravio.rose.download";

	private static final String DATABASE_NAME = "downloads.db";
	private static final int DATABASE_VERSION = 1;

	private static final int DOWNLOADS = 1;
	private static final int DOWNLOAD_ID = 2;
	/**
	 * "#" matches only a numeric segment, so a row URI with a non-numeric id is unknown and
	 * throws.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(AUTHORITY, DownloadTableMetaData.TABLE_NAME, DOWNLOADS);
		URI_MATCHER.addURI(AUTHORITY, DownloadTableMetaData.TABLE_NAME + "/#", DOWNLOAD_ID);
	}

	private DatabaseHelper mHelper;

	public static final class DownloadTableMetaData implements BaseColumns {
		public static final String TABLE_NAME = "downloads";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lanravio.download";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lanravio.download";

		/** 下载地址 */
		public static final String URI = "uri";
		public static final String PACKAGE_NAME = "package_name";
		public static final String TITLE = "title";
		public static final String DESCRIPTION = "description";
		public static final String MIME_TYPE = "mimetype";
		public static final String DESTINATION = "destination";
		public static final String SOURCE_TYPE = "source_type";
		public static final String SHOW_RUNNING_NOTIFICATION = "show_running_notification";
		public static final String STATUS = "status";
		/** 下载完成后文件的路径 */
		public static final String DATA = "_data";

		/**
		 * isStatusSuccess accepts 200 to 299, so of these three only STATUS_SUCCESS passes it.
		 */
		public static final int STATUS_PENDING = 190;
		public static final int STATUS_RUNNING = 192;
		public static final int STATUS_SUCCESS = 200;

		public static boolean isStatusSuccess(int status) {
			return status >= 200 && status < 300;
		}

		private DownloadTableMetaData() {
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _ID is AUTOINCREMENT, so ids of deleted tasks are not reused and a new task cannot
			// inherit a removed id still held in DownloadManager.mRemoved.
			db.execSQL("CREATE TABLE " + DownloadTableMetaData.TABLE_NAME + " ("
					+ DownloadTableMetaData._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ DownloadTableMetaData.URI + " TEXT, "
					+ DownloadTableMetaData.PACKAGE_NAME + " TEXT, "
					+ DownloadTableMetaData.TITLE + " TEXT, "
					+ DownloadTableMetaData.DESCRIPTION + " TEXT, "
					+ DownloadTableMetaData.MIME_TYPE + " TEXT, "
					+ DownloadTableMetaData.DESTINATION + " INTEGER, "
					+ DownloadTableMetaData.SOURCE_TYPE + " INTEGER, "
					+ DownloadTableMetaData.SHOW_RUNNING_NOTIFICATION + " INTEGER, "
					+ DownloadTableMetaData.STATUS + " INTEGER, "
					+ DownloadTableMetaData.DATA + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		mHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case DOWNLOADS:
			return DownloadTableMetaData.CONTENT_TYPE;
		case DOWNLOAD_ID:
			return DownloadTableMetaData.CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Projection and sort order pass straight through, so a null projection returns every
		// column, which DownloadInfo.fromCursor needs.
		String where = whereOf(uri, selection);
		String[] args = argsOf(uri, selectionArgs);
		Cursor c = mHelper.getReadableDatabase().query(DownloadTableMetaData.TABLE_NAME, projection, where, args,
				null, null, sortOrder);
		// A cursor on the table URI also hears notifications sent for any row URI beneath it, such
		// as those from insert and id-based update or delete.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only the table URI is accepted; a row URI throws instead of choosing an id.
		if (URI_MATCHER.match(uri) != DOWNLOADS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long id = mHelper.getWritableDatabase().insert(DownloadTableMetaData.TABLE_NAME, null, values);
		// SQLiteDatabase.insert returns -1 on failure; null is then returned and no change is
		// notified.
		if (id < 0) {
			return null;
		}
		Uri itemUri = ContentUris.withAppendedId(DownloadTableMetaData.CONTENT_URI, id);
		getContext().getContentResolver().notifyChange(itemUri, null);
		return itemUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update(DownloadTableMetaData.TABLE_NAME, values,
				whereOf(uri, selection), argsOf(uri, selectionArgs));
		// Notifies the URI that was passed in, and only when rows changed; a table-wide update
		// with a selection notifies the table URI rather than each row.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().delete(DownloadTableMetaData.TABLE_NAME,
				whereOf(uri, selection), argsOf(uri, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	/**
	 * 单条uri时在条件上加上_id=?
	 */
	private static String whereOf(Uri uri, String selection) {
		switch (URI_MATCHER.match(uri)) {
		case DOWNLOADS:
			return selection;
		case DOWNLOAD_ID:
			String byId = DownloadTableMetaData._ID + "=?";
			// The caller's clause is parenthesised so an OR inside it cannot escape the id filter,
			// e.g. status=1 OR status=2 becomes _id=? AND (status=1 OR status=2).
			return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static String[] argsOf(Uri uri, String[] selectionArgs) {
		if (URI_MATCHER.match(uri) != DOWNLOAD_ID) {
			return selectionArgs;
		}
		// The id goes first to match the leading _id=?, then the caller's args in order, e.g. row
		// 7 with {"200"} gives {"7", "200"}.
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		args[0] = uri.getLastPathSegment();
		for (int i = 0; i < n; i++) {
			args[i + 1] = selectionArgs[i];
		}
		return args;
	}
}
