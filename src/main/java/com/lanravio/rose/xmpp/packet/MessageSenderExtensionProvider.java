/*
 * Maps the info children onto a MessageSenderExtension, with only gender converted to a number.
 */
package com.lanravio.rose.xmpp.packet;

import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class MessageSenderExtensionProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		Map<String, String> fields = ExtensionFields.parse(parser);
		MessageSenderExtension extension = new MessageSenderExtension();
		// Missing children come back from the map as null and stay null on the extension.
		extension.setUserId(fields.get("user_id"));
		extension.setNickname(fields.get("nick_name"));
		extension.setAvatar(fields.get("user_img"));
		try {
			// For example, " 1 " trims to 1, while an empty or absent child leaves the default.
			extension.setGender(Integer.parseInt(fields.get("gender").trim()));
		} catch (Exception e) {
			// 没有或不是数字的gender保持-1
		}
		return extension;
	}
}
