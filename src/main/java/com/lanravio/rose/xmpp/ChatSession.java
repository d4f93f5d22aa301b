/*
 * Wraps one Smack chat with a single participant. It keeps an in-memory history of visible
 * messages and passes incoming ones to app-level MessageListeners. The session registers itself as
 * the Smack Chat's message listener and as an XmppClient authentication listener, so each relogin
 * rebuilds the Chat on the new connection. Outgoing messages are stamped with the thread id,
 * appended to history, then handed to the client. Incoming ones are posted to the client's handler
 * before history changes and listeners run.
 */
package com.lanravio.rose.xmpp;

import android.text.TextUtils;

import com.lanravio.framework.utils.Logger;
import com.lanravio.rose.db.provider.ChatMessage;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

public class ChatSession implements org.jivesoftware.smack.MessageListener,
		XmppClient.AuthenticatedListener {
	/**
	 * 3 * 60 * 1000 = 180000 ms, three minutes.
	 */
	public static final int LIMIT = 3 * 60 * 1000;
	/**
	 * A copy-on-write set lets notifyMessageReceived iterate while a listener adds or removes
	 * listeners, and it ignores duplicate registrations.
	 */
	private final Set<MessageListener> listeners = new CopyOnWriteArraySet<MessageListener>();

	private Chat chat;
	private String participant;
	private XmppClient client;
	/**
	 * getHistoryMessages hands out this list itself, so callers see later additions and can modify
	 * it.
	 */
	protected LinkedList<ChatMessage> historyMessages = new LinkedList<ChatMessage>();

	protected long lastMessageTime = 0;

	/**
	 * chat is null when the client has no connection yet; the authentication listener creates it
	 * once the client logs in.
	 */
	ChatSession(XmppClient client, String participant) {
		this.client = client;
		this.chat = createChat(client.getConnection(), participant);
		this.participant = participant;
		client.addAuthenticatedListener(this);
	}

	/**
	 * A null or empty list is ignored; these messages skip filter, so no send-time flags are
	 * computed for them.
	 */
	protected void addHistoryMessages(List<ChatMessage> messages) {
		if (messages != null && messages.size() > 0) {
			historyMessages.addAll(messages);
		}
	}

	/**
	 * Returns null without a connection; otherwise reuses the client's existing Chat for the
	 * participant or creates one, and attaches this session as its listener either way.
	 */
	private Chat createChat(XMPPConnection connection, String participant) {
		if (connection == null) {
			return null;
		}
		ChatManager chatmanager = connection.getChatManager();
		Chat ret = client.getUserChat(participant);

		if (ret == null) {
			Logger.i("create chat with userJid:" + participant);
			ret = chatmanager.createChat(participant, null);
		} else {
			Logger.i("has  chat with userJid:" + participant);
		}

		ret.addMessageListener(this);
		return ret;
	}

	public String getThreadID() {
		return chat != null ? chat.getThreadID() : null;
	}

	public String getParticipant() {
		return participant;
	}

	/**
	 * Stores the bare participant address (resource stripped) and copies the packet id into
	 * chatMessage, so the history entry carries the id of the packet sent. Hint messages enter
	 * history but are never sent.
	 */
	public void sendMessage(ChatMessage chatMessage) {
		chatMessage.setParticipantId(StringUtils.parseBareAddress(participant));
		Message theMessage = chatMessage.toMessage();
		theMessage.setThread(getThreadID());
		chatMessage.setId(theMessage.getPacketID());
		addToHistory(chatMessage);
		if (!chatMessage.isHint())
			client.sendMessage(theMessage);
	}

	public ChatMessage sendMessage(String message) {
		return sendMessage(message, 0);
	}

	/**
	 * Sending proceeds even when unauthenticated; only an error is logged. The body is the JSON of
	 * contentType and text, and the history copy gets status 0.
	 */
	public ChatMessage sendMessage(String message, int contentType) {
		if (!client.isAuthenticated()) {
			Logger.e("xmpp client is not authenticated.");
		}
		Message theMessage = null;
		if (chat != null) {
			theMessage = new Message(participant, Message.Type.chat);
			theMessage.setThread(chat.getThreadID());
		} else {
			theMessage = new Message(participant, Message.Type.chat);
		}
		if (TextUtils.isEmpty(theMessage.getTo())) {
			theMessage.setTo(participant);
		}
		if (TextUtils.isEmpty(theMessage.getFrom())) {
			theMessage.setFrom(client.getOwerJid());
		}
		ChatMessage.JsonBody jsonBody = new ChatMessage.JsonBody(contentType, message, 0);
		theMessage.setBody(jsonBody.toJson());
		ChatMessage chatMessage = toChatMessage(theMessage, 0);
		addToHistory(chatMessage);
		if (!chatMessage.isHint())
			client.sendMessage(theMessage);
		return chatMessage;
	}

	protected ChatMessage toChatMessage(Message theMessage, int status) {
		ChatMessage ret = new ChatMessage(theMessage);
		ret.setStatus(status);
		return ret;
	}

	/**
	 * filter must run before add so the message is compared with the previous last entry, not with
	 * itself; invisible messages are never stored.
	 */
	protected void addToHistory(ChatMessage message) {
		if (!message.invisible()) {
			filter(message);
			historyMessages.add(message);
		}
	}

	/**
	 * The first history entry always shows its send time; later ones decide from the entry just
	 * before them.
	 */
	private void filter(ChatMessage message) {
		if (historyMessages.size() > 0) {
			message.setShowSendTimeByPrevious(historyMessages.get(historyMessages
					.size() - 1));
		} else {
			message.setShowSendTime(true);
		}
	}

	public void addMessageListener(MessageListener listener) {
		if (listener != null)
			listeners.add(listener);
	}

	public void removeMessageListener(MessageListener listener) {
		listeners.remove(listener);
	}

	public Collection<MessageListener> getListeners() {
		return Collections.unmodifiableCollection(listeners);
	}

	/**
	 * Only callbacks for the current chat are handled, each converted with status 3; invisible
	 * messages are dropped before anything is posted.
	 */
	@Override
	public void processMessage(Chat chat, final Message message) {
		if (chat.equals(this.chat)) {
			final ChatMessage chatMessage = toChatMessage(message, 3);
			if (!chatMessage.invisible()) {
				// 历史记录只在主线程改动
				client.getHandler().post(new Runnable() {

					@Override
					public void run() {
						addToHistory(chatMessage);
						notifyMessageReceived(chatMessage);
					}
				});
			}

		}
	}

	/**
	 * Runs on the caller's thread; from processMessage that is the client's handler.
	 */
	protected void notifyMessageReceived(final ChatMessage chatMessage) {
		for (MessageListener listener : listeners)
			listener.processMessage(this, chatMessage);
	}

	public List<ChatMessage> getHistoryMessages() {
		return historyMessages;
	}

	/**
	 * The authentication listener is removed first so a later relogin cannot recreate the Chat for
	 * a closed session.
	 */
	public void close() {
		client.removeAuthenticatedListener(this);
		listeners.clear();
		client.closeChat(this);
	}

	/**
	 * Detaches this session from the Smack Chat only; app listeners and the authentication
	 * listener stay registered.
	 */
	void removeMessageListener() {
		if (chat != null) {
			chat.removeMessageListener(this);
		}
	}

	@Override
	public void onAuthenticated(XMPPConnection connection) {
		Logger.i("reset chat because user relogin");
		this.chat = createChat(connection, participant);
	}
}
