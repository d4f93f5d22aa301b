/*
 * Copies the five known children of a sendrose query onto a SendRoseExtension as raw strings.
 */
package com.lanravio.rose.xmpp.packet;

import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class SendRoseExtensionProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		Map<String, String> fields = ExtensionFields.parse(parser);
		SendRoseExtension extension = new SendRoseExtension();
		extension.setUserId(fields.get("user_id"));
		extension.setNickName(fields.get("nick_name"));
		extension.setAvatar(fields.get("user_img"));
		// The count is not parsed, so a non-numeric value passes through unchanged.
		extension.setRoseNumber(fields.get("rose_number"));
		extension.setReplyTime(fields.get("reply_time"));
		return extension;
	}
}
