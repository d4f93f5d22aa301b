/*
 * Heartbeat IQ that only supplies the ping child; Smack's IQ serialization adds the iq wrapper, id
 * and type.
 */
package com.lanravio.rose.xmpp.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * 心跳包(XEP-0199): &lt;iq type="get"&gt;&lt;ping xmlns="urn:xmpp:ping"/&gt;&lt;/iq&gt;
 */
public class Ping extends IQ {

	@Override
	public String getChildElementXML() {
		return "<ping xmlns=\"urn:xmpp:ping\"/>";
	}
}
