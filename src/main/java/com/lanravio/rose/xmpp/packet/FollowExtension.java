/*
 * Follow notification carrying one integer type, written back as a fixed query element in the
 * baby:attention namespace.
 */
package com.lanravio.rose.xmpp.packet;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 关注通知: &lt;query xmlns="baby:attention"&gt;&lt;type&gt;1&lt;/type&gt;&lt;/query&gt;
 */
public class FollowExtension implements PacketExtension {
	public static final String ELEMENT_NAME = "query";
	public static final String NAMESPACE = "baby:attention";

	/**
	 * Stays 0 unless set, and the provider leaves it at 0 when the child is missing or unreadable.
	 */
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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
		// The type is an int, so it is concatenated without escaping.
		return "<" + ELEMENT_NAME + " xmlns=\"" + NAMESPACE + "\"><type>" + type + "</type></"
				+ ELEMENT_NAME + ">";
	}
}
