/*
 * Deprecated ChatRoom variant that also stores every message passed to onMessageReceived in the
 * message database after ChatRoom handles it; sending is unchanged.
 */
package com.lanravio.rose.xmpp;

import com.lanravio.rose.db.provider.ChatMessage;
import com.lanravio.rose.db.provider.MessageDbHelper;

@Deprecated
public class PersistenceChatRoom extends ChatRoom {

	PersistenceChatRoom(XmppClient client, String nickName, String title,
			String userJid) {
		super(client, nickName, title);
	}

	@Override
	public void sendMessage(String message) {
		super.sendMessage(message);
	}

	@Override
	void onMessageReceived(ChatMessage chatMessage) {
		super.onMessageReceived(chatMessage);
		MessageDbHelper.DEFAULT_HELPER.insert(chatMessage);
	}
}
