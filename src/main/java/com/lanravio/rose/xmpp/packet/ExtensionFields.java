/*
 * Reads and writes server extension elements whose children are a single level of text elements.
 * parse turns the children into a map from child name to text, and append writes one escaped child
 * element into a buffer. Every provider in this package calls parse. Every extension except
 * FollowExtension calls append from toXML, so a field the provider reads under one name is written
 * back under that same name.
 */
package com.lanravio.rose.xmpp.packet;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 服务器扩展元素只含一层文本子元素(如&lt;title&gt;...&lt;/title&gt;), 这里统一读写.
 */
final class ExtensionFields {

	private ExtensionFields() {
	}

	/**
	 * 从扩展元素的开始标签读到它的结束标签, 返回子元素名到文本的映射.
	 */
	static Map<String, String> parse(XmlPullParser parser) throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		// Depth of the extension's own start tag, d. Direct children sit at d+1, and the closing
		// tag of the extension reports d again.
		int depth = parser.getDepth();
		while (true) {
			int event = parser.next();
			// nextText leaves the parser on the child's end tag. A repeated child name overwrites
			// the earlier value, and a child with nested elements makes nextText throw.
			if (event == XmlPullParser.START_TAG && parser.getDepth() == depth + 1) {
				String name = parser.getName();
				fields.put(name, parser.nextText());
			} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth
					|| event == XmlPullParser.END_DOCUMENT) {
				// Stops on the extension's own end tag, which Smack expects the provider to leave
				// the parser on. For an empty <query/> the first event is already that tag, so the
				// map is empty.
				break;
			}
		}
		return fields;
	}

	/**
	 * 值为null时不写该子元素.
	 */
	static void append(StringBuilder buf, String name, String value) {
		// For example, name "title" and value "a<b" append <title>a&lt;b</title>.
		if (value != null) {
			buf.append('<').append(name).append('>').append(StringUtils.escapeForXML(value))
					.append("</").append(name).append('>');
		}
	}
}
