/*
 * Reads and writes contacts through ContactProvider instead of opening the database directly.
 * Every write goes through save, which updates the row matching the contact's jid and inserts only
 * when no row matched. insertOrUpdate also stamps RECENT_ACTIVITY with the current time, and
 * query() orders by that column. Observers of ContactColumns.CONTENT_URI are notified by this
 * class, not by the provider, so a write made with notify false leaves registered cursors unaware
 * of it.
 */
package com.lanravio.rose.db.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.lanravio.rose.RoseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 通过ContactProvider读写联系人
 */
public class ContactDbHelper {
	/**
	 * 使用当前应用的ContentResolver
	 */
	public static final ContactDbHelper DEFAULT_HELPER = new ContactDbHelper(null);

	/**
	 * read depends on this column order: index 0 jid, 1 nickname, 2 avatar, 3 gender.
	 */
	private static final String[] PROJECTION = { ContactColumns.USER_JID, ContactColumns.NICKNAME,
			ContactColumns.AVATAR, ContactColumns.GENDER };

	private final ContentResolver resolver;

	public ContactDbHelper(ContentResolver resolver) {
		this.resolver = resolver;
	}

	private ContentResolver getResolver() {
		// When no resolver is given, as for DEFAULT_HELPER, the application's resolver is looked
		// up again on every call.
		return resolver != null ? resolver : RoseApplication.getInstance().getContentResolver();
	}

	/**
	 * @param jid "用户id@redrose"
	 * @return 没有时为null
	 */
	public Contact query(String jid) {
		if (jid == null) {
			return null;
		}
		Cursor cursor = getResolver().query(ContactColumns.CONTENT_URI, PROJECTION, ContactColumns.USER_JID + "=?",
				new String[] { jid }, null);
		try {
			// user_jid is UNIQUE in the table, so at most one row matches; an empty result yields
			// null.
			return cursor != null && cursor.moveToFirst() ? read(cursor) : null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 全部联系人, 最近联系的在前
	 */
	public List<Contact> query() {
		List<Contact> contacts = new ArrayList<Contact>();
		// Contacts never touched by insertOrUpdate keep the column default of 0, so they sort
		// after all the others.
		Cursor cursor = getResolver().query(ContactColumns.CONTENT_URI, PROJECTION, null, null,
				ContactColumns.RECENT_ACTIVITY + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					contacts.add(read(cursor));
				}
			} finally {
				cursor.close();
			}
		}
		return contacts;
	}

	/**
	 * 保存联系人并记为刚刚联系过
	 */
	public void insertOrUpdate(Contact contact) {
		ContentValues values = toValues(contact);
		values.put(ContactColumns.RECENT_ACTIVITY, System.currentTimeMillis());
		save(contact, values);
		getResolver().notifyChange(ContactColumns.CONTENT_URI, null);
	}

	/**
	 * 更新联系人资料(不改最近联系时间), 没有时新增
	 *
	 * @param notify 是否通知ContactColumns.CONTENT_URI的观察者
	 */
	public void updateWithoutRecentOrAdd(Contact contact, boolean notify) {
		// toValues leaves out RECENT_ACTIVITY, so an update keeps the stored time and a fresh
		// insert gets the default 0.
		save(contact, toValues(contact));
		if (notify) {
			getResolver().notifyChange(ContactColumns.CONTENT_URI, null);
		}
	}

	/**
	 * 同updateWithoutRecentOrAdd
	 */
	public void updateWithoutRecentAcvitity(Contact contact, boolean notify) {
		updateWithoutRecentOrAdd(contact, notify);
	}

	private void save(Contact contact, ContentValues values) {
		int rows = getResolver().update(ContactColumns.CONTENT_URI, values, ContactColumns.USER_JID + "=?",
				new String[] { contact.getUserJid() });
		// Zero rows updated means the jid is not stored yet. The provider inserts with
		// CONFLICT_REPLACE, so a row added in between is replaced instead of causing a failure.
		if (rows == 0) {
			getResolver().insert(ContactColumns.CONTENT_URI, values);
		}
	}

	private static ContentValues toValues(Contact contact) {
		ContentValues values = new ContentValues();
		values.put(ContactColumns.USER_JID, contact.getUserJid());
		values.put(ContactColumns.NICKNAME, contact.getNickname());
		values.put(ContactColumns.AVATAR, contact.getAvatar());
		values.put(ContactColumns.GENDER, contact.getGender());
		return values;
	}

	private static Contact read(Cursor cursor) {
		Contact contact = new Contact();
		contact.setUserJid(cursor.getString(0));
		contact.setNickname(cursor.getString(1));
		contact.setAvatar(cursor.getString(2));
		contact.setGender(cursor.getInt(3));
		return contact;
	}
}
