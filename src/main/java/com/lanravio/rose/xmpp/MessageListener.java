/*
 * Callback interface through which ChatSession delivers each visible incoming ChatMessage.
 */
package com.lanravio.rose.xmpp;

import com.lanravio.rose.db.provider.ChatMessage;

public interface MessageListener {
	void processMessage(ChatSession chat, ChatMessage message);
}
