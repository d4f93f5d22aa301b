/*
 * Wraps the generated recent-message row with constructors for the current user, a copied row or a
 * contact, and adds ordering and identity rules. Sorting puts a higher sendTime first. Equality
 * and hashCode look only at owerId and participantId, so two rows for one conversation are equal
 * even when their times differ.
 */
package com.lanravio.rose.db.entity;

import com.lanravio.rose.User;
import com.lanravio.rose.db.greendao.GDRecentMessage;
import com.lanravio.rose.db.provider.Contact;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 最近会话一行. 按最后消息时间排序(新的在前), 同一用户下与同一对方的行相等
 */
public class RecentMessage extends GDRecentMessage implements Comparable<RecentMessage> {

	/**
	 * 属于当前登录用户的空行
	 */
	public RecentMessage() {
		this.owerId = User.get().getId();
	}

	public RecentMessage(GDRecentMessage message) {
		// All thirteen columns are copied, id included, so the new object maps to the same stored
		// row.
		super(message.getId(), message.getOwerId(), message.getParticipantId(), message.getNickname(),
				message.getAvatar(), message.getGender(), message.getBody(), message.getUnReadCount(),
				message.getMsgType(), message.getContentType(), message.getDirection(), message.getSendTime(),
				message.getExtra());
	}

	/**
	 * 当前登录用户与contact的会话
	 */
	public RecentMessage(Contact contact) {
		this();
		this.participantId = contact.getUserJid();
		this.nickname = contact.getNickname();
		this.avatar = contact.getAvatar();
		this.gender = contact.getGender();
	}

	/**
	 * 内容类型与方向合成一个数: 内容类型 * 2 + 方向(0发出, 1收到)
	 */
	public static int makeType(int contentType, int direction) {
		// Example: content type 3 received (direction 1) gives 3*2+1 = 7. The result decodes
		// uniquely only while direction is 0 or 1.
		return contentType * 2 + direction;
	}

	/**
	 * 是否是与官方帐号(100000)的会话
	 */
	public static boolean contactedWithServer(RecentMessage message) {
		// parseName keeps the part of the jid before '@', so any jid whose user part is 100000
		// matches, whatever its domain.
		return message.getParticipantId() != null
				&& "100000".equals(StringUtils.parseName(message.getParticipantId()));
	}

	public int getTypeWithDirection() {
		return makeType(contentType, direction);
	}

	@Override
	public int compareTo(RecentMessage another) {
		// Equal sendTime returns 0 whatever the participant, so tied rows keep their input order
		// under a stable sort.
		if (sendTime == another.sendTime) {
			return 0;
		}
		return sendTime > another.sendTime ? -1 : 1;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof RecentMessage)) {
			return false;
		}
		RecentMessage other = (RecentMessage) o;
		return same(owerId, other.owerId) && same(participantId, other.participantId);
	}

	@Override
	public int hashCode() {
		return (owerId == null ? 0 : owerId.hashCode()) * 31
				+ (participantId == null ? 0 : participantId.hashCode());
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
