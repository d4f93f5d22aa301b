/*
 * Stores chat messages in a private SQLite database that is opened directly, without a
 * ContentProvider. Each row is keyed by the pair (owner_id, packet_id), so saving the same packet
 * twice for one user replaces the earlier row while other users' rows stay separate. Rows are
 * written by insert and later patched by update. They are read back in pages per conversation, as
 * a count, or as the current user's pending outgoing messages, and every read maps cursor columns
 * through COLUMNS and readAll. A message with no ownerId is filed under the current User's id.
 */
package com.lanravio.rose.db.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天记录表(message.db). 每条记录属于一个用户(owner_id), 同一用户下消息包id唯一
 */
public class MessageDbHelper {
	public static final MessageDbHelper DEFAULT_HELPER = new MessageDbHelper();

	private static final String DB_NAME = "message.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "messages";

	private static final String ID = "_id";
	private static final String PACKET_ID = "packet_id";
	private static final String OWNER_ID = "owner_id";
	private static final String PARTICIPANT_ID = "participant_id";
	private static final String BODY = "body";
	private static final String CONTENT_TYPE = "content_type";
	private static final String LENGTH = "length";
	private static final String LOCAL_PATH = "local_path";
	private static final String DIRECTION = "direction";
	private static final String STATUS = "status";
	private static final String SEND_TIME = "send_time";

	/**
	 * readAll reads by position, so this order must match its indices 0 to 9.
	 */
	private static final String[] COLUMNS = { PACKET_ID, OWNER_ID, PARTICIPANT_ID, BODY, CONTENT_TYPE, LENGTH,
			LOCAL_PATH, DIRECTION, STATUS, SEND_TIME };

	private OpenHelper openHelper;
	/** 打开数据库时的应用实例; 应用重建后(如测试中)重新打开 */
	private RoseApplication openedFor;

	/**
	 * Synchronized so that concurrent callers share one helper. The helper is rebuilt when
	 * RoseApplication.getInstance() returns a different instance from the one it was opened for.
	 */
	private synchronized SQLiteDatabase getDatabase() {
		RoseApplication application = RoseApplication.getInstance();
		if (openHelper == null || openedFor != application) {
			openHelper = new OpenHelper(application);
			openedFor = application;
		}
		return openHelper.getWritableDatabase();
	}

	/**
	 * 保存消息; 同一用户下id相同的消息被替换
	 */
	public void insert(ChatMessage message) {
		// CONFLICT_REPLACE acts on UNIQUE(owner_id, packet_id): the existing row is deleted and
		// reinserted with a new _id. This also moves it later among messages that share the same
		// send_time.
		getDatabase().insertWithOnConflict(TABLE, null, toValues(message), SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 按id更新已保存消息的状态、内容与本地文件路径(为null时保留原路径); 发送时间等不变.
	 * 没有id的消息无从更新
	 */
	public void update(ChatMessage message) {
		if (message.getId() == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(STATUS, message.getStatus());
		values.put(BODY, message.getBody());
		values.put(CONTENT_TYPE, message.getContentType());
		values.put(LENGTH, message.getLength());
		// A null path is left out of values, so the stored path survives an update that does not
		// carry one.
		if (message.getLocalPath() != null) {
			values.put(LOCAL_PATH, message.getLocalPath());
		}
		// owner prefers the message's own ownerId, so a message read back from the database
		// updates its owner's row even if a different user is now logged in.
		getDatabase().update(TABLE, values, OWNER_ID + "=? AND " + PACKET_ID + "=?",
				new String[] { owner(message), message.getId() });
	}

	/**
	 * 当前用户发出后未得到结果(状态0发送中)的消息, 先发的在前
	 */
	public List<ChatMessage> queryUnSendMessages() {
		String ownerId = User.get().getId();
		// With no logged-in user id there is nothing to filter by, so an empty list is returned
		// without running a query.
		if (ownerId == null) {
			return new ArrayList<ChatMessage>();
		}
		// Ties on send_time fall back to _id, which follows insertion order, so the list keeps a
		// stable first-in order.
		Cursor cursor = getDatabase().query(TABLE, COLUMNS, OWNER_ID + "=? AND " + DIRECTION + "=0 AND " + STATUS
				+ "=0", new String[] { ownerId }, null, null, SEND_TIME + " ASC, " + ID + " ASC");
		return readAll(cursor);
	}

	/**
	 * 分页读取聊天记录: ownerId与participantJid之间、早于beforeSendTime的最多limit条, 新的在前
	 */
	public List<ChatMessage> query(String ownerId, String participantJid, long beforeSendTime, int limit) {
		// The bound is strict: with beforeSendTime 1000, a message sent at 1000 is excluded and
		// one sent at 999 is included. Sorting newest first under LIMIT returns the limit messages
		// closest to the bound, e.g. with 50 stored and limit 20, the newest 20 come back.
		Cursor cursor = getDatabase().query(TABLE, COLUMNS, OWNER_ID + "=? AND " + PARTICIPANT_ID + "=? AND "
				+ SEND_TIME + "<?", new String[] { ownerId, participantJid, String.valueOf(beforeSendTime) }, null,
				null, SEND_TIME + " DESC, " + ID + " DESC", String.valueOf(limit));
		return readAll(cursor);
	}

	/**
	 * ownerId与participantJid之间的消息条数
	 */
	public int count(String ownerId, String participantJid) {
		Cursor cursor = getDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE " + OWNER_ID + "=? AND "
				+ PARTICIPANT_ID + "=?", new String[] { ownerId, participantJid });
		try {
			// COUNT(*) always yields one row; the 0 fallback covers only a cursor that has no row.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	private static String owner(ChatMessage message) {
		// readAll fills ownerId from the stored row; when it is null, the logged-in user's id is
		// used.
		return message.ownerId != null ? message.ownerId : User.get().getId();
	}

	private static ContentValues toValues(ChatMessage message) {
		ContentValues values = new ContentValues();
		values.put(PACKET_ID, message.getId());
		values.put(OWNER_ID, owner(message));
		values.put(PARTICIPANT_ID, message.getParticipantId());
		values.put(BODY, message.getBody());
		values.put(CONTENT_TYPE, message.getContentType());
		values.put(LENGTH, message.getLength());
		values.put(LOCAL_PATH, message.getLocalPath());
		values.put(DIRECTION, message.getDirection());
		values.put(STATUS, message.getStatus());
		values.put(SEND_TIME, message.getSendTime());
		return values;
	}

	private static List<ChatMessage> readAll(Cursor cursor) {
		List<ChatMessage> messages = new ArrayList<ChatMessage>();
		// The finally block closes the cursor even if reading a column throws.
		try {
			while (cursor.moveToNext()) {
				ChatMessage message = new ChatMessage();
				message.setId(cursor.getString(0));
				message.ownerId = cursor.getString(1);
				message.setParticipantId(cursor.getString(2));
				message.setBody(cursor.getString(3));
				message.setContentType(cursor.getInt(4));
				message.setLength(cursor.getInt(5));
				message.setLocalPath(cursor.getString(6));
				message.setDirection(cursor.getInt(7));
				message.setStatus(cursor.getInt(8));
				message.setSendTime(cursor.getLong(9));
				messages.add(message);
			}
		} finally {
			cursor.close();
		}
		return messages;
	}

	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// packet_id is nullable, and SQLite treats NULLs as distinct under a UNIQUE
			// constraint, so messages without a packet id never replace each other on insert.
			db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + PACKET_ID
					+ " TEXT, " + OWNER_ID + " TEXT, " + PARTICIPANT_ID + " TEXT, " + BODY + " TEXT, " + CONTENT_TYPE
					+ " INTEGER NOT NULL DEFAULT 0, " + LENGTH + " INTEGER NOT NULL DEFAULT 0, " + LOCAL_PATH
					+ " TEXT, " + DIRECTION + " INTEGER NOT NULL DEFAULT 0, " + STATUS + " INTEGER NOT NULL DEFAULT 0, "
					+ SEND_TIME + " INTEGER NOT NULL DEFAULT 0, UNIQUE (" + OWNER_ID + ", " + PACKET_ID + "))");
			// The index matches the WHERE and ORDER BY of query and the WHERE of count.
			db.execSQL("CREATE INDEX idx_messages_session ON " + TABLE + " (" + OWNER_ID + ", " + PARTICIPANT_ID + ", "
					+ SEND_TIME + ")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version change drops the table, which discards all chat history.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}
}
