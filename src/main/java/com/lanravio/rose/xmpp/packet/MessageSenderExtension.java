/*
 * Holds the sender profile that the server attaches to chat messages. Each profile field is
 * written back as an optional text child in the usr:info namespace.
 */
package com.lanravio.rose.xmpp.packet;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 服务器附在转发的聊天消息上的发送者资料:
 * &lt;info xmlns="usr:info"&gt;&lt;user_id/&gt;&lt;nick_name/&gt;&lt;user_img/&gt;&lt;gender/&gt;&lt;/info&gt;,
 * 子元素都可能缺省; gender为0女/1男/-1未知, 缺省为-1.
 */
public class MessageSenderExtension implements PacketExtension {
	public static final String ELEMENT_NAME = "info";
	public static final String NAMESPACE = "usr:info";

	private String userId;
	private String nickname;
	private String avatar;
	/**
	 * The -1 default stands for "unknown". The provider keeps it when the gender child is absent
	 * or not a number.
	 */
	private int gender = -1;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append('<').append(ELEMENT_NAME).append(" xmlns=\"").append(NAMESPACE).append("\">");
		// Null profile fields are left out entirely, so a parsed message without nick_name
		// serializes without that child.
		ExtensionFields.append(buf, "user_id", userId);
		ExtensionFields.append(buf, "nick_name", nickname);
		ExtensionFields.append(buf, "user_img", avatar);
		// String.valueOf never returns null here, so gender is always written, including the -1
		// default.
		ExtensionFields.append(buf, "gender", String.valueOf(gender));
		buf.append("</").append(ELEMENT_NAME).append('>');
		return buf.toString();
	}
}
