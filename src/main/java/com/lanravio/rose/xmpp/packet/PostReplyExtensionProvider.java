/*
 * Copies the post_id, title and reply_time children straight onto a PostReplyExtension without
 * conversion.
 */
package com.lanravio.rose.xmpp.packet;

import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class PostReplyExtensionProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		Map<String, String> fields = ExtensionFields.parse(parser);
		PostReplyExtension extension = new PostReplyExtension();
		// An absent child yields null rather than an empty string.
		extension.setPostId(fields.get("post_id"));
		extension.setTitle(fields.get("title"));
		extension.setReplyTime(fields.get("reply_time"));
		return extension;
	}
}
