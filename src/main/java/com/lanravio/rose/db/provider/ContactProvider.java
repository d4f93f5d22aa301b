/*
 * Serves the contacts table in contact.db through a ContentProvider that accepts only the single
 * table URI, and passes selection, projection and sort order straight to SQLite. The database
 * helper is created in onCreate, but the file is opened only by the first query or write. Query
 * cursors are registered for change notifications on CONTENT_URI, while inserts, updates and
 * deletes send none themselves, so callers must notify for those cursors to refresh.
 */
package com.lanravio.rose.db.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 联系人表(contact.db)的ContentProvider, 地址见ContactColumns.CONTENT_URI.
 * 数据变化的通知由ContactDbHelper按需发出.
 */
public class ContactProvider extends ContentProvider {
	private static final String DB_NAME = "contact.db";
	private static final int DB_VERSION = 1;

	private static final int CONTACTS = 1;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// Only the bare table path matches; a path with a row id appended, such as the URI that
		// insert returns, is not mapped.
		MATCHER.addURI(ContactColumns.AUTHORITY, ContactColumns.TABLE_NAME, CONTACTS);
	}

	private SQLiteOpenHelper openHelper;

	@Override
	public boolean onCreate() {
		openHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		checkUri(uri);
		return "vnd.android.cursor.dir/vnd.rose.contact";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		checkUri(uri);
		Cursor cursor = openHelper.getReadableDatabase().query(ContactColumns.TABLE_NAME, projection, selection,
				selectionArgs, null, null, sortOrder);
		// A notifyChange on CONTENT_URI, as sent by ContactDbHelper, marks this cursor's content
		// as changed.
		cursor.setNotificationUri(getContext().getContentResolver(), ContactColumns.CONTENT_URI);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		checkUri(uri);
		// Because user_jid is UNIQUE, inserting a jid that already exists deletes the old row and
		// inserts the new one instead of failing. The replacement gets a new _id, and any columns
		// missing from values take their defaults.
		long rowId = openHelper.getWritableDatabase().insertWithOnConflict(ContactColumns.TABLE_NAME, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		// insertWithOnConflict returns -1 on error, which reaches the caller as null.
		return rowId < 0 ? null : Uri.withAppendedPath(ContactColumns.CONTENT_URI, String.valueOf(rowId));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		checkUri(uri);
		return openHelper.getWritableDatabase().update(ContactColumns.TABLE_NAME, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		checkUri(uri);
		return openHelper.getWritableDatabase().delete(ContactColumns.TABLE_NAME, selection, selectionArgs);
	}

	private void checkUri(Uri uri) {
		// Every entry point checks the URI first, so an unknown URI throws
		// IllegalArgumentException before the database is opened.
		if (MATCHER.match(uri) != CONTACTS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + ContactColumns.TABLE_NAME + " (" + ContactColumns._ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + ContactColumns.USER_JID + " TEXT NOT NULL UNIQUE, "
					+ ContactColumns.NICKNAME + " TEXT, " + ContactColumns.AVATAR + " TEXT, " + ContactColumns.GENDER
					+ " INTEGER NOT NULL DEFAULT -1, " + ContactColumns.RECENT_ACTIVITY + " INTEGER NOT NULL DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops and recreates the table, which discards all stored
			// contacts.
			db.execSQL("DROP TABLE IF EXISTS " + ContactColumns.TABLE_NAME);
			onCreate(db);
		}
	}
}
