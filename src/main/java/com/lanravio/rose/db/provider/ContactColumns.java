/*
 * Collects the contacts table's column names and the provider URI that ContactDbHelper and
 * ContactProvider both rely on; _ID comes from BaseColumns.
 */
package com.lanravio.rose.db.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 联系人表的列名与ContactProvider的地址
 */
public final class ContactColumns implements BaseColumns {
	public static final String AUTHORITY = "com.lanravio.rose.contact";
	public static final String TABLE_NAME = "contacts";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	/** "用户id@redrose", 唯一 */
	public static final String USER_JID = "user_jid";
	public static final String NICKNAME = "nickname";
	public static final String AVATAR = "avatar";
	public static final String GENDER = "gender";
	/** 最近一次联系的时间(毫秒), 只由收发消息时的insertOrUpdate更新 */
	public static final String RECENT_ACTIVITY = "recent_activity";

	private ContactColumns() {
	}
}
