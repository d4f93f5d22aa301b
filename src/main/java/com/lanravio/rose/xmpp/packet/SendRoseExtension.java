/*
 * Rose notification carrying the sender's id, nickname and avatar plus the rose count and reply
 * time, all as strings. The provider fills it from the parsed children. toMessage builds the
 * display text from nickname and count, and toXML writes the set fields back in a fixed child
 * order. Only the setters exist for userId and nickName.
 */
package com.lanravio.rose.xmpp.packet;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 收到玫瑰的服务器通知:
 * &lt;query xmlns="redrose:sendrose"&gt;&lt;user_id/&gt;&lt;nick_name/&gt;&lt;user_img/&gt;&lt;rose_number/&gt;&lt;reply_time/&gt;&lt;/query&gt;,
 * user_id/nick_name/user_img为送花人, reply_time格式为yyyy-MM-dd HH:mm:ss.
 */
public class SendRoseExtension implements PacketExtension {
	public static final String ELEMENT_NAME = "query";
	public static final String NAMESPACE = "redrose:sendrose";

	private String userId;
	private String nickName;
	private String avatar;
	/**
	 * Kept as text, so toMessage shows it exactly as the server sent it.
	 */
	private String roseNumber;
	private String replyTime;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getRoseNumber() {
		return roseNumber;
	}

	public void setRoseNumber(String roseNumber) {
		this.roseNumber = roseNumber;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

	/**
	 * 通知与消息列表中显示的文字
	 */
	public String toMessage() {
		// For example, nickName "Amy" and roseNumber "3" give "Amy送了你3朵玫瑰". A null or empty
		// nickName gives "有人送了你3朵玫瑰".
		return (TextUtils.isEmpty(nickName) ? "有人" : nickName) + "送了你" + roseNumber + "朵玫瑰";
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
		// Children are written in a fixed order, and any null field is omitted.
		ExtensionFields.append(buf, "user_id", userId);
		ExtensionFields.append(buf, "nick_name", nickName);
		ExtensionFields.append(buf, "user_img", avatar);
		ExtensionFields.append(buf, "rose_number", roseNumber);
		ExtensionFields.append(buf, "reply_time", replyTime);
		buf.append("</").append(ELEMENT_NAME).append('>');
		return buf.toString();
	}
}
