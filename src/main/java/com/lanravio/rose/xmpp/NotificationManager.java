/*
 * Listens to every packet on the XmppClient's connection and routes incoming messages by sender,
 * storing them and raising notifications. It attaches to the current connection at construction
 * and again on each ConnectionConnected callback. Each Message is handled on the client's
 * executor, not on the packet-delivery thread. Messages from the service name are server pushes,
 * split by extension into reply, rose, follow and plain system messages. Chat-type messages from
 * users are stored and notified only when no ChatSession is open for the sender or
 * chatMessage.isAt() is true.
 */
package com.lanravio.rose.xmpp;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanravio.framework.utils.Logger;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.NotificationActivity;
import com.lanravio.rose.db.entity.RecentMessage;
import com.lanravio.rose.db.greendao.GDRecentMessage;
import com.lanravio.rose.db.provider.ChatMessage;
import com.lanravio.rose.db.provider.Contact;
import com.lanravio.rose.db.provider.ContactDbHelper;
import com.lanravio.rose.db.provider.MessageDbHelper;
import com.lanravio.rose.utils.DateUtil;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.xmpp.packet.FollowExtension;
import com.lanravio.rose.xmpp.packet.MessageSenderExtension;
import com.lanravio.rose.xmpp.packet.PostReplyExtension;
import com.lanravio.rose.xmpp.packet.SendRoseExtension;

import java.util.Date;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class NotificationManager implements XmppClient.ConnectionConnectedListener,
		PacketListener, XmppClient.AuthenticatedListener {
	public static final String RECEIVE_BBSMESSAGE = "receive_bbsmessage";
	private XMPPConnection xmppConnection;
	private XmppClient client;

	/**
	 * The connection may still be null here; onConnectionConnected attaches the packet listener
	 * later. The authentication listener is only added when not yet authenticated, and
	 * onAuthenticated just removes it.
	 */
	public NotificationManager(XmppClient client) {
		this.client = client;
		this.xmppConnection = client.getConnection();
		if (xmppConnection != null) {
			setListenersWithConnection(xmppConnection);
		}
		if (!client.isAuthenticated()) {
			client.addAuthenticatedListener(this);
		}
		client.addConnectionConnectedListener(this);
		Logger.i("onCreate NotificationManager...");
	}

	@Override
	public void onConnectionConnected(XMPPConnection connection) {
		this.xmppConnection = connection;
		setListenersWithConnection(connection);
		Logger.i("NotificationManagr listen  connection connectioned...");
	}

	private void setListenersWithConnection(XMPPConnection connection) {
		// A null filter means every packet on the connection reaches processPacket.
		connection.addPacketListener(this, null);
	}

	@Override
	public void processPacket(final Packet packet) {
		if (packet instanceof Message) {
			processMessage((Message) packet);
		}
	}

	private void processMessage(final Message message) {
		// Database writes and lookups run on the executor; UI and user-state changes are posted
		// back to the handler.
		client.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// Only an exact match between the sender and the service name counts as a server
				// message; user JIDs fall to the else branch.
				if (client.getServiceName().equals(message.getFrom())) {
					Logger.i("receive new server message:" + message.toXML());
					// Guarantees a packet id, since the rose branch uses it as the recent-message
					// key.
					if (TextUtils.isEmpty(message.getPacketID()))
						message.setPacketID(Packet.nextID());
					// getExtension returns null when the message lacks that element and namespace,
					// so at most one of the branches below runs, checked in this order.
					FollowExtension extension = (FollowExtension) message
							.getExtension("query", "baby:attention");

					PostReplyExtension replyExtension = (PostReplyExtension) message
							.getExtension("query", "redrose:post_to");
					SendRoseExtension sendRoseExtension = (SendRoseExtension) message
							.getExtension("query", "redrose:sendrose");
					NotificationSender sender = new NotificationSender();
					if (extension != null) {
						Logger.i("receive new follow message:"
								+ message.toXML());
						if (extension.getType() == 1) {
						}
					} else if (replyExtension != null) {
						Logger.i("receive new reply message:"
								+ message.toXML());

						// Reply rows are keyed by post id, so replies to one post share a row and
						// its unread count grows, e.g. 2 becomes 3.
						GDRecentMessage rencentMessage = Utils
								.queryRencentMessage(replyExtension
										.getPostId());
						if (rencentMessage == null) {
							rencentMessage = new RecentMessage();
							rencentMessage.setOwerId(getOwerId());
						}
						rencentMessage.setBody(replyExtension.getTitle());
						rencentMessage.setParticipantId(replyExtension
								.getPostId());
						rencentMessage.setUnReadCount(rencentMessage
								.getUnReadCount() + 1);
						rencentMessage.setMsgType(2);
						rencentMessage.setContentType(5);
						rencentMessage.setSendTime(parseTime(replyExtension
								.getReplyTime()));
						Utils.insertOrUpdateRecentMessage(rencentMessage);

						Bundle extras = new Bundle();
						extras.putInt("type", NotificationActivity.REPLY);

						sender.sendDefaultFormatted(null, "有人在帖子" + "\""
								+ replyExtension.getTitle() + "\"中回复了你",
								NotificationActivity.class, extras, true);

					} else if (sendRoseExtension != null) {
						Logger.i("receive new reply message:"
								+ message.toXML());

						// Rose rows are keyed by packet id, so each rose message gets its own row
						// with unread count fixed at 1.
						GDRecentMessage rencentMessage = Utils
								.queryRencentMessage(message.getPacketID());
						if (rencentMessage == null) {
							rencentMessage = new RecentMessage();
							rencentMessage.setOwerId(getOwerId());
						}
						rencentMessage.setBody(sendRoseExtension
								.toMessage());
						rencentMessage.setAvatar(sendRoseExtension
								.getAvatar());
						rencentMessage.setParticipantId(message
								.getPacketID());
						rencentMessage.setUnReadCount(1);
						rencentMessage.setMsgType(2);
						rencentMessage.setContentType(6);
						rencentMessage.setSendTime(parseTime(sendRoseExtension
								.getReplyTime()));
						Utils.insertOrUpdateRecentMessage(rencentMessage);
						try {
							// A non-numeric rose number throws here and skips the balance update,
							// but the notification below is still shown.
							final int num = Integer.parseInt(sendRoseExtension
									.getRoseNumber());
							client.getHandler().post(new Runnable() {

								@Override
								public void run() {
									User.get().storeRoseNumber(
											User.get().getRoseNumber() + num);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
						Bundle extras = new Bundle();
						extras.putInt("type", NotificationActivity.REWARD);
						sender.sendDefaultFormatted(null, sendRoseExtension
								.toMessage(), NotificationActivity.class,
								extras, true);
					} else {
						// Server messages with none of the three extensions are stored as chat
						// messages and shown as a system notification.
						ChatMessage chatMessage = new ChatMessage(message);
						MessageDbHelper.DEFAULT_HELPER.insert(chatMessage);
						sender.sendServerMessage(chatMessage);
					}
				} else {
					if (message.getType() == Message.Type.chat) {
						Logger.i("receive new chat message:" + message.toXML());
						final ChatMessage chatMessage = new ChatMessage(message);
						// 收到的玫瑰数只由服务端的redrose:sendrose消息计入, 鲜花消息(类型4)只用于显示
						if (client.getExistChat(message.getFrom()) == null
								|| chatMessage.isAt()) {
							// Status 2 marks messages recorded here rather than through an open
							// session.
							chatMessage.setStatus(2);
							// The contact comes from the database, then from the usr:info
							// extension (saved for next time), then from a built-in entry for one
							// fixed JID, which is not saved.
							Contact from = ContactDbHelper.DEFAULT_HELPER
									.query(chatMessage.getParticipantId());
							if (from == null) {
								MessageSenderExtension msgSenderExtension = (MessageSenderExtension) message
										.getExtension("usr:info");
								if (msgSenderExtension != null) {
									from = Utils.convertTo(msgSenderExtension);
									ContactDbHelper.DEFAULT_HELPER
											.insertOrUpdate(from);
								} else {
									if (chatMessage.getParticipantId().equals(
											"100000@redrose")) {
										from = new Contact();
										from.setNickname("官方小秘书");
										from.setUserJid("100000@redrose");
									}
								}
							}
							if (from != null) {
								final Contact senderContact = from;
								final NotificationSender sender = new NotificationSender();
								GDRecentMessage recentMessage = Utils
										.queryRencentMessage(chatMessage
												.getParticipantId());
								if (recentMessage == null) {
									recentMessage = new RecentMessage(from);
								}

								// Invisible messages still update content type and direction on
								// the recent row, but not body, unread count or time, and are
								// neither stored nor notified.
								if (!chatMessage.invisible()) {
									recentMessage.setBody(chatMessage
											.getBody());
									recentMessage
											.setUnReadCount(recentMessage
													.getUnReadCount() + 1);
									recentMessage.setSendTime(chatMessage
											.getSendTime());
								}
								recentMessage.setContentType(chatMessage
										.getContentType());
								recentMessage
										.setDirection(1);
								Utils.insertOrUpdateRecentMessage(recentMessage);
								if (!chatMessage.invisible()) {
									MessageDbHelper.DEFAULT_HELPER
											.insert(chatMessage);
									client.getHandler().post(new Runnable() {

										@Override
										public void run() {
											// Content type 2, which NotificationSender labels as
											// voice, has its recording downloaded before the
											// notification is shown.
											if (chatMessage
													.getContentType() == 2) {
												Utils.downloadRecord(chatMessage);
											}
											sender.sendMessageReceived(
													senderContact,
													chatMessage);
										}
									});
								}
							} else {
								// Without a contact nothing is stored or notified for this
								// message.
								Logger.e("receive new message but Contact is null.");
							}
						}
					} else {
						Logger.i("unparsed message:" + message.toXML());
					}
				}
			}
		});
	}

	protected String getOwerId() {
		return RoseApplication.getInstance().getCurrentUser().getId();
	}

	@Override
	public void onAuthenticated(XMPPConnection connection) {
		client.removeAuthenticatedListener(this);
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" text; when DateUtil.parse yields null the current time is used
	 * instead.
	 */
	private long parseTime(String dateStr) {
		Date date = DateUtil.parse(dateStr,
				"yyyy-MM-dd HH:mm:ss");
		if (date == null) {
			date = new Date();
		}
		return date.getTime();
	}

}
