/*
 * Builds a FollowExtension from the parsed children and reads only the type child as an integer.
 */
package com.lanravio.rose.xmpp.packet;

import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class FollowExtensionProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		Map<String, String> fields = ExtensionFields.parse(parser);
		FollowExtension extension = new FollowExtension();
		try {
			// Surrounding spaces are trimmed first, so " 3 " gives 3. A missing child fails with a
			// NullPointerException on trim, which the catch also absorbs.
			extension.setType(Integer.parseInt(fields.get("type").trim()));
		} catch (Exception e) {
			// 没有或不是数字的type按0处理
		}
		return extension;
	}
}
