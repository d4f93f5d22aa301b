/*
 * Holds one chat contact's profile (jid, nickname, avatar, gender) as a serializable value.
 * Identity rests on the jid alone: equals and hashCode look only at userJid, so two instances with
 * different nicknames but the same jid are equal.
 */
package com.lanravio.rose.db.provider;

import android.text.TextUtils;

import org.jivesoftware.smack.util.StringUtils;

import java.io.Serializable;

/**
 * 聊天联系人: jid为"用户id@redrose". 两个联系人jid相同即相等
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 3264581807436027951L;

	private static final String OFFICAL_ID = "100000";

	private String userJid;
	private String nickname;
	private String avatar;
	/** 0女, 1男, -1未知 */
	private int gender = -1;

	public String getUserJid() {
		return userJid;
	}

	public void setUserJid(String userJid) {
		this.userJid = userJid;
	}

	/**
	 * 用户id, 即jid的@之前部分
	 */
	public String getId() {
		// StringUtils.parseName returns the part before '@', e.g. "123@redrose" gives "123"; a
		// null jid short-circuits to null.
		return userJid == null ? null : StringUtils.parseName(userJid);
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * 没有昵称时显示"缘友"加用户id
	 */
	public String getDisplayNickname() {
		// An empty or null nickname falls back to the label plus the id, e.g. jid "123@redrose" is
		// shown as "缘友123".
		return TextUtils.isEmpty(nickname) ? "缘友" + getId() : nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public boolean isFemale() {
		return gender == 0;
	}

	public boolean isOfficalAccount() {
		// The constant is on the left, so a contact without a jid gives false instead of throwing.
		return OFFICAL_ID.equals(getId());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Contact)) {
			return false;
		}
		String otherJid = ((Contact) o).userJid;
		// Two contacts without a jid count as equal, which matches hashCode returning 0 for a null
		// jid.
		return userJid == null ? otherJid == null : userJid.equals(otherJid);
	}

	@Override
	public int hashCode() {
		return userJid == null ? 0 : userJid.hashCode();
	}
}
