/*
 * Reply notification for a post, holding post id, title and reply time as plain strings. toXML
 * writes back only the children that are set, in the order post_id, title, reply_time. What the
 * provider parses therefore round-trips, apart from child order and any unknown children.
 */
package com.lanravio.rose.xmpp.packet;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 帖子被回复的服务器通知:
 * &lt;query xmlns="redrose:post_to"&gt;&lt;post_id/&gt;&lt;title/&gt;&lt;reply_time/&gt;&lt;/query&gt;,
 * reply_time格式为yyyy-MM-dd HH:mm:ss.
 */
public class PostReplyExtension implements PacketExtension {
	public static final String ELEMENT_NAME = "query";
	public static final String NAMESPACE = "redrose:post_to";

	private String postId;
	private String title;
	/**
	 * Kept as the raw text from the server; nothing here parses or checks the date format.
	 */
	private String replyTime;

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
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
		// Any of these three may be null after parsing, and append then skips that child.
		ExtensionFields.append(buf, "post_id", postId);
		ExtensionFields.append(buf, "title", title);
		ExtensionFields.append(buf, "reply_time", replyTime);
		buf.append("</").append(ELEMENT_NAME).append('>');
		return buf.toString();
	}
}
