/*
 * Manages one XMPP connection to the chat server, the login on it, open chat sessions, outgoing
 * message results, and a blacklist kept as a privacy list. Blocking work runs on
 * connectionExecutor in submission order, so connect, login, reconnect, disconnect, send and
 * blacklist tasks never overlap. Results and most listener callbacks are posted to the main-thread
 * handler. Each new connection gets its own ChatRouter and ConnectionWatcher. The watcher ignores
 * errors from replaced connections, and the router registers local chats only for the current
 * connection. Retries come from the delayed reconnectTask and from reconnectIfNeeded, and they
 * stop after a conflict until the next login.
 */
package com.lanravio.rose.xmpp;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lanravio.framework.utils.Logger;
import com.lanravio.framework.utils.NetworkUtil;
import com.lanravio.rose.Constants;
import com.lanravio.rose.RoseApplication;
import com.lanravio.rose.User;
import com.lanravio.rose.activity.ConflectActivity;
import com.lanravio.rose.db.provider.ChatMessage;
import com.lanravio.rose.db.provider.Contact;
import com.lanravio.rose.db.provider.ContactDbHelper;
import com.lanravio.rose.db.provider.MessageDbHelper;
import com.lanravio.rose.utils.Utils;
import com.lanravio.rose.xmpp.packet.FollowExtension;
import com.lanravio.rose.xmpp.packet.FollowExtensionProvider;
import com.lanravio.rose.xmpp.packet.MessageSenderExtension;
import com.lanravio.rose.xmpp.packet.MessageSenderExtensionProvider;
import com.lanravio.rose.xmpp.packet.PostReplyExtension;
import com.lanravio.rose.xmpp.packet.PostReplyExtensionProvider;
import com.lanravio.rose.xmpp.packet.SendRoseExtension;
import com.lanravio.rose.xmpp.packet.SendRoseExtensionProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PrivacyListManager;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PrivacyItem;
import org.jivesoftware.smack.provider.PrivacyProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 聊天服务器(redrose)的客户端: 连接与登录, 聊天会话, 消息发送, 黑名单(XEP-0016隐私列表).
 * 阻塞的网络操作都在后台线程中执行, 各监听与XmppTaskHandler都在主线程回调.
 */
public class XmppClient {
	/** 固定的resource, 同一帐号在另一设备登录时旧连接收到conflict */
	private static final String RESOURCE = "rose";
	/** 黑名单: 唯一的一个隐私列表, 其中都是拒绝的jid */
	private static final String BLACKLIST = "blacklist";
	/** 连接异常断开或重连失败后, 隔多久再试 */
	private static final int RECONNECT_DELAY = 10 * 1000;

	static {
		// Runs once when the class loads, before any connection exists. It enables PLAIN SASL and
		// registers parsers for privacy lists and the custom message extensions, so incoming
		// packets with these elements parse into typed objects.
		SASLAuthentication.supportSASLMechanism("PLAIN", 0);
		ProviderManager providerManager = ProviderManager.getInstance();
		providerManager.addIQProvider("query", "jabber:iq:privacy", new PrivacyProvider());
		providerManager.addExtensionProvider(PostReplyExtension.ELEMENT_NAME, PostReplyExtension.NAMESPACE,
				new PostReplyExtensionProvider());
		providerManager.addExtensionProvider(SendRoseExtension.ELEMENT_NAME, SendRoseExtension.NAMESPACE,
				new SendRoseExtensionProvider());
		providerManager.addExtensionProvider(FollowExtension.ELEMENT_NAME, FollowExtension.NAMESPACE,
				new FollowExtensionProvider());
		providerManager.addExtensionProvider(MessageSenderExtension.ELEMENT_NAME, MessageSenderExtension.NAMESPACE,
				new MessageSenderExtensionProvider());
	}

	/**
	 * A main-looper handler, so listener callbacks, task-handler callbacks and the delayed
	 * reconnect run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 连接、登录、发送与黑名单操作, 按提交顺序执行 */
	private final ExecutorService connectionExecutor = Executors.newSingleThreadExecutor(
			new DaemonThreadFactory("xmpp-connection"));
	/** 收到消息的处理与数据库读取, 按提交顺序执行 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new DaemonThreadFactory("xmpp-worker"));

	/**
	 * Copy-on-write sets let listeners be added or removed while a notification loop is iterating,
	 * without locking.
	 */
	private final Set<AuthenticatedListener> authenticatedListeners = new CopyOnWriteArraySet<AuthenticatedListener>();
	private final Set<ConnectionConnectedListener> connectedListeners = new CopyOnWriteArraySet<ConnectionConnectedListener>();
	private final Set<MessageSendListener> messageSendListeners = new CopyOnWriteArraySet<MessageSendListener>();
	/**
	 * A list, not a set: opening the same participant twice gives two sessions, and ChatRouter
	 * delivers to each.
	 */
	private final List<ChatSession> chatSessions = new CopyOnWriteArrayList<ChatSession>();
	/** 当前连接上每个对方(bare jid)的会话共用的Chat */
	private final Map<String, Chat> chats = new ConcurrentHashMap<String, Chat>();
	/** 会话中发出、尚未有结果的消息, 按消息包id */
	private final Map<String, ChatMessage> sendingMessages = new ConcurrentHashMap<String, ChatMessage>();

	private final KeepAliveThread keepAliveThread;
	/**
	 * Volatile because it is written on the connection thread and read from the main thread and
	 * from Smack's threads.
	 */
	private volatile XMPPConnection connection;
	private volatile String userId;
	private volatile String password;
	/** 帐号在其他设备登录后不再自动重连, 直到再次login */
	private volatile boolean conflicted;

	/**
	 * Posted with a delay by scheduleReconnect. It only queues reconnectIfNeeded, which checks the
	 * state again when it actually runs.
	 */
	private final Runnable reconnectTask = new Runnable() {

		@Override
		public void run() {
			reconnectIfNeeded();
		}
	};

	public XmppClient() {
		new NotificationManager(this);
		// newConnection also adds this thread as a packet listener on each new connection. It is a
		// daemon, so it does not keep the process alive.
		keepAliveThread = new KeepAliveThread(this);
		keepAliveThread.setDaemon(true);
		keepAliveThread.start();
	}

	/**
	 * 只连接不登录(还没有帐号时)
	 */
	public void connect() {
		connectionExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Checked on the connection thread, so a connect queued behind another connect
				// does nothing.
				if (isConnected()) {
					return;
				}
				try {
					newConnection();
				} catch (XMPPException e) {
					Logger.e("xmpp connect failed:" + e);
				}
			}
		});
	}

	/**
	 * 以用户id为用户名登录; 已以该用户登录时直接成功
	 */
	public void login(final String userId, final String password, final XmppTaskHandler<Packet> handler) {
		// Stored before the task is queued, so reconnect paths already use the new account.
		// Clearing conflicted turns automatic reconnects back on.
		this.userId = userId;
		this.password = password;
		conflicted = false;
		connectionExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					XMPPConnection conn = connection;
					// The current connection is reused only if it is logged in as this same user
					// id, taken from the user part of its full jid. Logging in again as the same
					// user succeeds at once.
					if (conn == null || !conn.isAuthenticated()
							|| !userId.equals(StringUtils.parseName(conn.getUser()))) {
						// Only a failure to reach the server schedules a retry. A failed
						// authenticate goes to the handler without one.
						try {
							conn = newConnection();
						} catch (XMPPException e) {
							// 连不上服务器时稍后重连
							scheduleReconnect();
							throw e;
						}
						authenticate(conn, userId, password);
					}
					postSuccess(handler, null);
				} catch (Exception e) {
					Logger.e("xmpp login failed:" + e);
					postFailed(handler, e);
				}
			}
		});
	}

	/**
	 * 用User中保存的帐号登录
	 */
	public void loginAutomatically() {
		User user = User.get();
		if (!user.isNull()) {
			// A null handler is allowed; postSuccess and postFailed skip it.
			login(user.getId(), user.getXmppPassword(), null);
		}
	}

	/**
	 * 退出登录: 断开连接, 不再自动重连
	 */
	public void loginOut() {
		// With userId cleared, reconnectIfNeeded does nothing and doReconnect stops logging in.
		// Any pending delayed retry is also cancelled.
		userId = null;
		password = null;
		handler.removeCallbacks(reconnectTask);
		disconnect();
	}

	/**
	 * 重建连接, 有帐号时重新登录
	 */
	public void reconnect() {
		connectionExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// After a conflict, reconnect does nothing until login clears the flag.
				if (!conflicted) {
					doReconnect();
				}
			}
		});
	}

	/**
	 * 网络恢复等时机: 有帐号而未登录时重连
	 */
	void reconnectIfNeeded() {
		connectionExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Needs a saved account, no conflict, and no authenticated connection. A
				// connection that is connected but not logged in is still rebuilt.
				if (userId != null && !conflicted && !isAuthenticated()) {
					doReconnect();
				}
			}
		});
	}

	/**
	 * 网络断开时断开连接, 网络恢复后由reconnectIfNeeded重连
	 */
	void disconnect() {
		connectionExecutor.execute(new Runnable() {

			@Override
			public void run() {
				XMPPConnection conn = connection;
				// The connection stays in the field, so isConnected turns false while
				// getConnection keeps returning it.
				if (conn != null && conn.isConnected()) {
					conn.disconnect();
				}
			}
		});
	}

	private void doReconnect() {
		// Gives up silently without a network. The next attempt then has to come from
		// reconnectIfNeeded, for example through ConnectivityReceiver.
		if (!NetworkUtil.isNetworkAvailable(RoseApplication.getInstance())) {
			return;
		}
		XMPPConnection conn;
		try {
			conn = newConnection();
		} catch (XMPPException e) {
			Logger.e("xmpp reconnect failed:" + e);
			scheduleReconnect();
			return;
		}
		// Reads the field once, so the null check and the login use the same value.
		String userId = this.userId;
		if (userId != null) {
			try {
				authenticate(conn, userId, password);
			} catch (XMPPException e) {
				// A failed relogin is only logged and schedules no retry; authenticate has already
				// disconnected the connection.
				Logger.e("xmpp relogin failed:" + e);
			}
		}
	}

	private void scheduleReconnect() {
		// Removing first keeps at most one retry pending, so repeated failures do not stack. Each
		// failure restarts the 10-second wait.
		handler.removeCallbacks(reconnectTask);
		handler.postDelayed(reconnectTask, RECONNECT_DELAY);
	}

	/**
	 * 在connectionExecutor中: 断开旧连接, 建立新连接并通知ConnectionConnectedListener
	 */
	private XMPPConnection newConnection() throws XMPPException {
		XMPPConnection old = connection;
		if (old != null && old.isConnected()) {
			// Closes the old connection before the new one replaces it in the field.
			old.disconnect();
		}
		ConnectionConfiguration config = new ConnectionConfiguration(Constants.XMPP_HOST, Constants.XMPP_PORT,
				Constants.XMPP_SERVER_NAME);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(true);
		// 重连由本类负责, 以免与Smack的自动重连同时登录而互相挤下线
		config.setReconnectionAllowed(false);
		XMPPConnection conn = new XMPPConnection(config);
		// Chats belong to the old connection; clearing them makes sessions use Chat objects from
		// the new connection.
		chats.clear();
		// Stored before connect, so ChatRouter's identity check already treats this connection as
		// current.
		connection = conn;
		conn.getChatManager().addChatListener(new ChatRouter(conn));
		conn.addPacketListener(keepAliveThread, null);
		conn.connect();
		// Added only after connect returns. If connect throws, the field still points to this
		// connection, but no watcher was attached.
		conn.addConnectionListener(new ConnectionWatcher(conn));
		// Connected listeners run on the connection thread, while authenticated listeners are
		// posted to the main thread.
		for (ConnectionConnectedListener listener : connectedListeners) {
			listener.onConnectionConnected(conn);
		}
		return conn;
	}

	/**
	 * 在connectionExecutor中登录, 成功后在主线程通知AuthenticatedListener; 失败时断开该连接
	 */
	private void authenticate(final XMPPConnection conn, String userId, String password) throws XMPPException {
		try {
			conn.login(userId, password, RESOURCE);
		} catch (XMPPException e) {
			// Dropping the connection on failure leaves isConnected false, so a later connect()
			// builds a fresh one.
			conn.disconnect();
			throw e;
		}
		// Posted only after login returns, and listeners receive the connection that
		// authenticated.
		handler.post(new Runnable() {

			@Override
			public void run() {
				for (AuthenticatedListener listener : authenticatedListeners) {
					listener.onAuthenticated(conn);
				}
			}
		});
	}

	public boolean isConnected() {
		XMPPConnection conn = connection;
		return conn != null && conn.isConnected();
	}

	public boolean isAuthenticated() {
		XMPPConnection conn = connection;
		return conn != null && conn.isAuthenticated();
	}

	/**
	 * 第一次连接前为null
	 */
	public XMPPConnection getConnection() {
		return connection;
	}

	public String getServiceName() {
		return Constants.XMPP_SERVER_NAME;
	}

	/**
	 * 自己的完整jid: 用户id@redrose/resource
	 */
	public String getOwerJid() {
		XMPPConnection conn = connection;
		if (conn != null && conn.getUser() != null) {
			return conn.getUser();
		}
		// Until the connection knows its user, the jid is built from the stored user id.
		return Utils.complateUserJid(User.get().getId(), true);
	}

	/**
	 * 主线程的Handler
	 */
	public Handler getHandler() {
		return handler;
	}

	public Executor getExecutor() {
		return executor;
	}

	/**
	 * 打开与对方的会话
	 *
	 * @param jidOrUserId 对方jid(可带resource)或用户id
	 */
	public PersistenceChatSession openChat(String jidOrUserId) {
		// Each call creates and registers a new session, even for a participant that already has
		// one open.
		PersistenceChatSession session = new PersistenceChatSession(this, Utils.complateUserJid(jidOrUserId, false));
		chatSessions.add(session);
		return session;
	}

	public void closeChat(ChatSession session) {
		chatSessions.remove(session);
		// Removing the session from the list stops ChatRouter from routing to it; its own message
		// listener is detached as well.
		session.removeMessageListener();
	}

	/**
	 * 与from(可带resource)已打开的会话, 没有时为null
	 */
	public ChatSession getExistChat(String from) {
		String jid = StringUtils.parseBareAddress(from);
		ChatSession ret = null;
		for (ChatSession session : chatSessions) {
			// A case-insensitive bare-jid match. With several sessions for one jid, the last one
			// in the list is returned.
			if (jid.equalsIgnoreCase(session.getParticipant())) {
				ret = session;
			}
		}
		return ret;
	}

	public List<ChatSession> getChatSessions() {
		return chatSessions;
	}

	/**
	 * 会话在当前连接上与participant共用的Chat, 还没有时为null
	 */
	Chat getUserChat(String participant) {
		// Keys are lower-case bare jids, the same form ChatRouter stores.
		return chats.get(StringUtils.parseBareAddress(participant).toLowerCase());
	}

	/**
	 * 会话发出的消息在发送结果出来前登记, 以便结果回调给同一个ChatMessage
	 */
	void addSendingMessage(ChatMessage message) {
		sendingMessages.put(message.getId(), message);
	}

	/**
	 * 发送消息; 结果(已发送1/失败4)存入数据库, 并在主线程通知MessageSendListener
	 */
	public void sendMessage(final Message message) {
		connectionExecutor.execute(new Runnable() {

			@Override
			public void run() {
				boolean sent = false;
				XMPPConnection conn = connection;
				// Without an authenticated connection, no send is attempted and the message is
				// reported as failed.
				if (conn != null && conn.isAuthenticated()) {
					try {
						conn.sendPacket(message);
						sent = true;
					} catch (Exception e) {
						Logger.e("send message failed:" + e);
					}
				}
				// Removing by packet id pairs the result with the object registered by
				// addSendingMessage. An unregistered message gets a new ChatMessage built from the
				// packet.
				ChatMessage chatMessage = sendingMessages.remove(message.getPacketID());
				if (chatMessage == null) {
					chatMessage = new ChatMessage(message);
				}
				final ChatMessage result = chatMessage;
				final boolean successful = sent;
				handler.post(new Runnable() {

					@Override
					public void run() {
						// The status and database update happen on the main thread before
						// listeners run, so listeners see the stored state.
						result.setStatus(successful ? 1 : 4);
						MessageDbHelper.DEFAULT_HELPER.update(result);
						for (MessageSendListener listener : messageSendListeners) {
							if (successful) {
								listener.onMessageSendSuccessful(result);
							} else {
								listener.onMessageSendFailed(result);
							}
						}
					}
				});
			}
		});
	}

	public void addAuthenticatedListener(AuthenticatedListener listener) {
		if (listener != null) {
			authenticatedListeners.add(listener);
		}
	}

	public void removeAuthenticatedListener(AuthenticatedListener listener) {
		authenticatedListeners.remove(listener);
	}

	public void addConnectionConnectedListener(ConnectionConnectedListener listener) {
		if (listener != null) {
			connectedListeners.add(listener);
		}
	}

	public void addMessagewSendListener(MessageSendListener listener) {
		if (listener != null) {
			messageSendListeners.add(listener);
		}
	}

	public void removeMessageSendListner(MessageSendListener listener) {
		messageSendListeners.remove(listener);
	}

	/* ======================== 黑名单 ======================== */

	public void isInPrivacyList(final String userId, XmppTaskHandler<Boolean> handler) {
		execute(new Task<Boolean>() {

			@Override
			public Boolean run() throws Exception {
				// Matched case-insensitively against item values, using the bare jid built from
				// the user id.
				return indexOf(getBlacklist(getPrivacyListManager()), Utils.complateUserJid(userId, false)) > -1;
			}
		}, handler);
	}

	public void addToPrivacyList(final String userId, XmppTaskHandler<Void> handler) {
		execute(new Task<Void>() {

			@Override
			public Void run() throws Exception {
				PrivacyListManager manager = getPrivacyListManager();
				List<PrivacyItem> items = getBlacklist(manager);
				String jid = Utils.complateUserJid(userId, false);
				if (indexOf(items, jid) < 0) {
					// The new item's order is one above the highest existing order, and 1 for an
					// empty list: existing orders 1 and 5 give 6.
					int order = 1;
					for (PrivacyItem item : items) {
						order = Math.max(order, item.getOrder() + 1);
					}
					// The false flag makes this a deny item, the kind loadPrivacyList later keeps.
					PrivacyItem item = new PrivacyItem(PrivacyItem.Type.jid.name(), false, order);
					item.setValue(jid);
					items.add(item);
					manager.updatePrivacyList(BLACKLIST, items);
				}
				// Activated and made default even when the jid was already listed, so the list
				// applies now and in later sessions.
				manager.setActiveListName(BLACKLIST);
				manager.setDefaultListName(BLACKLIST);
				return null;
			}
		}, handler);
	}

	public void deleteFromPrivacyList(final String userId, XmppTaskHandler<Void> handler) {
		execute(new Task<Void>() {

			@Override
			public Void run() throws Exception {
				PrivacyListManager manager = getPrivacyListManager();
				List<PrivacyItem> items = getBlacklist(manager);
				String jid = Utils.complateUserJid(userId, false);
				boolean removed = false;
				for (Iterator<PrivacyItem> it = items.iterator(); it.hasNext();) {
					// Removes every item that matches the jid, not only the first.
					if (jid.equalsIgnoreCase(it.next().getValue())) {
						it.remove();
						removed = true;
					}
				}
				if (removed) {
					if (items.isEmpty()) {
						// 空列表即删除列表, 删除前先取消它的生效与默认
						manager.declineActiveList();
						manager.declineDefaultList();
					}
					manager.updatePrivacyList(BLACKLIST, items);
				}
				return null;
			}
		}, handler);
	}

	/**
	 * 黑名单中的联系人, 本地有资料的用本地资料; 还没有黑名单时以XMPPException失败
	 */
	public void loadPrivacyList(XmppTaskHandler<List<Contact>> handler) {
		execute(new Task<List<Contact>>() {

			@Override
			public List<Contact> run() throws Exception {
				// Unlike getBlacklist, this does not catch item-not-found, so a missing blacklist
				// reaches handler.onTaskFailed.
				List<PrivacyItem> items = getPrivacyListManager().getPrivacyList(BLACKLIST).getItems();
				List<Contact> contacts = new ArrayList<Contact>();
				if (items != null) {
					for (PrivacyItem item : items) {
						// Only deny items of type jid count as blacklisted contacts.
						if (item.getType() != PrivacyItem.Type.jid || item.isAllow()) {
							continue;
						}
						Contact contact = ContactDbHelper.DEFAULT_HELPER.query(item.getValue());
						if (contact == null) {
							contact = new Contact();
							contact.setUserJid(item.getValue());
						}
						contacts.add(contact);
					}
				}
				return contacts;
			}
		}, handler);
	}

	private PrivacyListManager getPrivacyListManager() {
		XMPPConnection conn = connection;
		// The exception reaches the task handler through execute's catch.
		if (conn == null || !conn.isAuthenticated()) {
			throw new IllegalStateException("xmpp client is not authenticated.");
		}
		return PrivacyListManager.getInstanceFor(conn);
	}

	/**
	 * 黑名单的条目(可修改的副本), 还没有黑名单时为空
	 */
	private static List<PrivacyItem> getBlacklist(PrivacyListManager manager) throws XMPPException {
		List<PrivacyItem> items = null;
		try {
			items = manager.getPrivacyList(BLACKLIST).getItems();
		} catch (XMPPException e) {
			// item-not-found means no blacklist exists yet, and it is treated as an empty one. Any
			// other error, or one without error details, is rethrown.
			if (e.getXMPPError() == null || !"item-not-found".equals(e.getXMPPError().getCondition())) {
				throw e;
			}
		}
		// Returns a copy, so callers can add and remove items without touching the list Smack
		// returned.
		return items == null ? new ArrayList<PrivacyItem>() : new ArrayList<PrivacyItem>(items);
	}

	private static int indexOf(List<PrivacyItem> items, String jid) {
		for (int i = 0; i < items.size(); i++) {
			if (jid.equalsIgnoreCase(items.get(i).getValue())) {
				return i;
			}
		}
		return -1;
	}

	private <T> void execute(final Task<T> task, final XmppTaskHandler<T> handler) {
		// Blacklist tasks share the connection thread, so one queued right after a login runs only
		// after that login attempt finishes.
		connectionExecutor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					postSuccess(handler, task.run());
				} catch (Exception e) {
					Logger.e("xmpp task failed:" + e);
					postFailed(handler, e);
				}
			}
		});
	}

	private <T> void postSuccess(final XmppTaskHandler<T> handler, final T result) {
		// With a null handler the result is dropped, though the task itself has already run.
		if (handler == null) {
			return;
		}
		this.handler.post(new Runnable() {

			@Override
			public void run() {
				handler.onTaskSuccessed(result);
			}
		});
	}

	private <T> void postFailed(final XmppTaskHandler<T> handler, final Exception e) {
		if (handler == null) {
			return;
		}
		this.handler.post(new Runnable() {

			@Override
			public void run() {
				handler.onTaskFailed(e);
			}
		});
	}

	private interface Task<T> {
		T run() throws Exception;
	}

	/**
	 * 收到消息时Smack按thread或发送者找Chat, 找不到就新建一个; 对方自己新建的Chat收到的消息
	 * 按bare jid转给已打开的会话. 本地建的Chat登记为该对方共用的Chat.
	 */
	private class ChatRouter implements ChatManagerListener, org.jivesoftware.smack.MessageListener {
		private final XMPPConnection conn;

		ChatRouter(XMPPConnection conn) {
			this.conn = conn;
		}

		@Override
		public void chatCreated(Chat chat, boolean createdLocally) {
			// Chats started by the other side get this router as their listener. Locally created
			// chats are not listened to here. They are registered as the shared chat for that
			// participant, but only while this router's connection is still current.
			if (!createdLocally) {
				chat.addMessageListener(this);
			} else if (conn == connection) {
				chats.put(StringUtils.parseBareAddress(chat.getParticipant()).toLowerCase(), chat);
			}
		}

		@Override
		public void processMessage(Chat chat, Message message) {
			// Only chat-type messages are routed; other types are dropped.
			if (message.getType() != Message.Type.chat) {
				return;
			}
			String jid = StringUtils.parseBareAddress(message.getFrom());
			for (ChatSession session : chatSessions) {
				// Every open session with the sender's bare jid receives the message. The cast
				// relies on sessions being PersistenceChatSession, which openChat creates.
				if (jid.equalsIgnoreCase(session.getParticipant())) {
					((PersistenceChatSession) session).processRoutedMessage(message);
				}
			}
		}
	}

	/**
	 * 连接异常断开: 帐号在其他设备登录(conflict)时提示用户, 否则稍后重连
	 */
	private class ConnectionWatcher extends AbstractConnectionListener {
		private final XMPPConnection conn;

		ConnectionWatcher(XMPPConnection conn) {
			this.conn = conn;
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			// Errors from a replaced connection are ignored, so they cannot trigger reconnects of
			// the current one.
			if (conn != connection) {
				return;
			}
			Logger.e("xmpp connection closed on error:" + e);
			// A conflict stream error means the same account logged in elsewhere with the same
			// fixed resource. Automatic reconnects stop, and the conflict screen is shown.
			if (e instanceof XMPPException && ((XMPPException) e).getStreamError() != null
					&& "conflict".equals(((XMPPException) e).getStreamError().getCode())) {
				conflicted = true;
				handler.post(new Runnable() {

					@Override
					public void run() {
						RoseApplication context = RoseApplication.getInstance();
						Intent intent = new Intent(context, ConflectActivity.class);
						// NEW_TASK is required because the activity is started from the
						// application context, not from an activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
			} else {
				scheduleReconnect();
			}
		}
	}

	private static class DaemonThreadFactory implements ThreadFactory {
		private final String name;

		DaemonThreadFactory(String name) {
			this.name = name;
		}

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, name);
			// Daemon threads, so idle executor threads do not keep the process running.
			thread.setDaemon(true);
			return thread;
		}
	}

	public interface AuthenticatedListener {
		void onAuthenticated(XMPPConnection connection);
	}

	public interface ConnectionConnectedListener {
		void onConnectionConnected(XMPPConnection connection);
	}

	public interface MessageSendListener {
		void onMessageSendSuccessful(ChatMessage message);

		void onMessageSendFailed(ChatMessage message);
	}

	public interface XmppTaskHandler<T> {
		void onTaskSuccessed(T result);

		void onTaskFailed(Exception e);
	}
}
