/*
 * A chat session backed by the message database. The constructor loads the newest page of history
 * for the owner and participant, marks which messages show a timestamp, and clears the unread
 * count of the recent-conversation record. Older pages come from asynFetchMoreHistoryMessages,
 * which queries on the client's worker executor and merges on the main thread. Each visible,
 * non-hint message added to history is stored and updates the recent-conversation record. If it
 * has not been sent yet, it is also registered with the client so the send result updates the same
 * object.
 */
package com.lanravio.rose.xmpp;

import com.lanravio.rose.User;
import com.lanravio.rose.db.entity.RecentMessage;
import com.lanravio.rose.db.greendao.GDRecentMessage;
import com.lanravio.rose.db.provider.ChatMessage;
import com.lanravio.rose.db.provider.Contact;
import com.lanravio.rose.db.provider.ContactDbHelper;
import com.lanravio.rose.db.provider.MessageDbHelper;
import com.lanravio.rose.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

/**
 * 保存聊天记录的会话: 打开时读出最近一页记录, 发出与收到的消息都存入数据库并更新最近会话,
 * 会话打开期间该会话的未读数保持为0.
 */
public class PersistenceChatSession extends ChatSession {
	/** 每次读取的记录条数 */
	private static final int PAGE_SIZE = 20;

	private final XmppClient client;
	private final String ownerId;
	/** 对方的bare jid */
	private final String participantJid;

	PersistenceChatSession(XmppClient client, String participant) {
		super(client, participant);
		this.client = client;
		this.ownerId = User.get().getId();
		this.participantJid = participant;
		// With no logged-in user id, nothing is loaded and hasMoveHistoryMessages returns false.
		if (ownerId != null) {
			// Long.MAX_VALUE as the send-time bound selects the newest page. The query returns
			// newest first, hence the reverse to oldest first.
			List<ChatMessage> messages = MessageDbHelper.DEFAULT_HELPER.query(ownerId, participantJid,
					Long.MAX_VALUE, PAGE_SIZE);
			Collections.reverse(messages);
			markShowSendTime(messages);
			addHistoryMessages(messages);
		}
		GDRecentMessage recentMessage = Utils.queryRencentMessage(participantJid);
		if (recentMessage != null && recentMessage.getUnReadCount() > 0) {
			recentMessage.setUnReadCount(0);
			Utils.insertOrUpdateRecentMessage(recentMessage);
		}
	}

	/**
	 * 数据库中是否还有比已读出的更早的记录
	 */
	public boolean hasMoveHistoryMessages() {
		// Compares the stored total with the number held in history: with 45 stored and 40 loaded,
		// more remain.
		return ownerId != null && MessageDbHelper.DEFAULT_HELPER.count(ownerId, participantJid) > historyMessages.size();
	}

	/**
	 * 在后台读出更早的一页记录, 在主线程加到历史记录前面并回调; 结果中新的在前
	 */
	public void asynFetchMoreHistoryMessages(final XmppClient.XmppTaskHandler<List<ChatMessage>> handler) {
		// Pages backwards from the send time of the oldest held message; an empty history starts
		// from the newest.
		final long before = historyMessages.isEmpty() ? Long.MAX_VALUE : historyMessages.getFirst().getSendTime();
		client.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					final List<ChatMessage> messages = MessageDbHelper.DEFAULT_HELPER.query(ownerId, participantJid,
							before, PAGE_SIZE);
					client.getHandler().post(new Runnable() {

						@Override
						public void run() {
							// Reverses a copy, so the handler still receives the list newest
							// first.
							List<ChatMessage> ordered = new ArrayList<ChatMessage>(messages);
							Collections.reverse(ordered);
							markShowSendTime(ordered);
							if (!ordered.isEmpty() && !historyMessages.isEmpty()) {
								// The message that was oldest now has an earlier neighbour, so its
								// timestamp flag is recomputed against the last, newest, fetched
								// message.
								historyMessages.getFirst().setShowSendTimeByPrevious(ordered.get(ordered.size() - 1));
							}
							// Prepending keeps the history ordered oldest first.
							historyMessages.addAll(0, ordered);
							handler.onTaskSuccessed(messages);
						}
					});
				} catch (final Exception e) {
					// Query failures are also delivered on the main thread.
					client.getHandler().post(new Runnable() {

						@Override
						public void run() {
							handler.onTaskFailed(e);
						}
					});
				}
			}
		});
	}

	/**
	 * messages按时间从早到晚
	 */
	private static void markShowSendTime(List<ChatMessage> messages) {
		ChatMessage previous = null;
		for (ChatMessage message : messages) {
			// The first message gets null as previous, so whether it shows its time is decided
			// without a neighbour.
			message.setShowSendTimeByPrevious(previous);
			previous = message;
		}
	}

	@Override
	protected void addToHistory(ChatMessage message) {
		// The message joins in-memory history even when it is not persisted below.
		super.addToHistory(message);
		// 提示只在本地显示, 不发送也不保存
		if (message.invisible() || message.isHint()) {
			return;
		}
		// A status 0 message has no send result yet. Registering it lets XmppClient.sendMessage
		// update and store this same object.
		if (message.getStatus() == 0) {
			client.addSendingMessage(message);
		}
		MessageDbHelper.DEFAULT_HELPER.insert(message);
		updateRecentMessage(message);
	}

	/**
	 * XmppClient按bare jid转来的消息(对方新建的Chat收到的)
	 */
	void processRoutedMessage(Message message) {
		// Invisible messages are dropped. Visible ones are added and announced on the main thread,
		// where history and listeners are used.
		final ChatMessage chatMessage = toChatMessage(message, 3);
		if (!chatMessage.invisible()) {
			client.getHandler().post(new Runnable() {

				@Override
				public void run() {
					addToHistory(chatMessage);
					notifyMessageReceived(chatMessage);
				}
			});
		}
	}

	private void updateRecentMessage(ChatMessage message) {
		GDRecentMessage recentMessage = Utils.queryRencentMessage(participantJid);
		// For the first message with this participant, the record is built from the stored
		// contact, or from a new contact that holds only the jid.
		if (recentMessage == null) {
			Contact contact = ContactDbHelper.DEFAULT_HELPER.query(participantJid);
			if (contact == null) {
				contact = new Contact();
				contact.setUserJid(participantJid);
			}
			recentMessage = new RecentMessage(contact);
		}
		recentMessage.setBody(message.getBody());
		recentMessage.setContentType(message.getContentType());
		recentMessage.setDirection(message.getDirection());
		recentMessage.setSendTime(message.getSendTime());
		// Unread stays 0 because the session is open while its messages arrive.
		recentMessage.setUnReadCount(0);
		Utils.insertOrUpdateRecentMessage(recentMessage);
	}
}
