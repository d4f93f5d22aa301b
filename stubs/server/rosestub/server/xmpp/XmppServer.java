// Part of the backend stand-in for tests and local runs (not the real server): the XMPP side.
package rosestub.server.xmpp;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * A small XMPP server for the app's Smack 3.2.1 with security off, domain "redrose": SASL PLAIN,
 * bind, session, empty roster, presence, ping, routing of messages between users with offline
 * storage and the usr:info sender extension, jabber:iq:privacy lists whose deny items drop
 * messages, account conflict, and server messages from the domain. One thread per connection,
 * blocking I/O; shared state is guarded by this object's lock.
 */
public class XmppServer {
	public static final String DOMAIN = "redrose";
	private static final String STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";

	private final XmppAccounts accounts;
	private ServerSocket serverSocket;
	private final Set<Connection> connections = new HashSet<Connection>();
	/** Connections with a bound resource, oldest first. */
	private final List<Connection> bound = new ArrayList<Connection>();
	private final Map<String, List<String>> offline = new HashMap<String, List<String>>();
	private final Map<String, PrivacyLists> privacy = new HashMap<String, PrivacyLists>();
	private int nextId;

	public XmppServer(XmppAccounts accounts) {
		this.accounts = accounts;
	}

	/** Listens on host:port (0 = a free port) and returns the bound port. */
	public int start(String host, int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				acceptLoop();
			}
		}, "xmpp-accept");
		thread.setDaemon(true);
		thread.start();
		return getPort();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException ignored) {
		}
		List<Connection> all;
		synchronized (this) {
			all = new ArrayList<Connection>(connections);
		}
		for (Connection c : all) {
			c.close();
		}
	}

	/** Sends &lt;message from="redrose" to="uid@redrose" id="…"&gt;extensionXml&lt;/message&gt; now or at the next login. */
	public synchronized void sendServerMessage(String toUserId, String extensionXml) {
		deliver(toUserId, null, "<message from=\"" + DOMAIN + "\" to=\"" + esc(toUserId + "@" + DOMAIN)
				+ "\" id=\"" + newId() + "\">" + extensionXml + "</message>");
	}

	public synchronized boolean isOnline(String userId) {
		for (Connection c : bound) {
			if (c.available && c.userId.equals(userId)) {
				return true;
			}
		}
		return false;
	}

	public synchronized int offlineCount(String userId) {
		List<String> stored = offline.get(userId);
		return stored == null ? 0 : stored.size();
	}

	private void acceptLoop() {
		while (true) {
			Socket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				return;
			}
			try {
				Connection c = new Connection(socket);
				synchronized (this) {
					connections.add(c);
				}
				Thread thread = new Thread(c, "xmpp-" + socket.getPort());
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				try {
					socket.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private synchronized String newId() {
		return "rs" + (++nextId);
	}

	/** Holding the lock: to the available session with this resource, else to all available ones, else stored. */
	private void deliver(String userId, String resource, String xml) {
		List<Connection> targets = new ArrayList<Connection>();
		for (Connection c : bound) {
			if (c.available && c.userId.equals(userId)) {
				if (c.resource.equals(resource)) {
					targets.clear();
					targets.add(c);
					break;
				}
				targets.add(c);
			}
		}
		if (targets.isEmpty()) {
			List<String> stored = offline.get(userId);
			if (stored == null) {
				stored = new ArrayList<String>();
				offline.put(userId, stored);
			}
			stored.add(xml);
		}
		for (Connection c : targets) {
			c.send(xml);
		}
	}

	/** Holding the lock: whether the recipient's active (else default) list denies messages from the sender. */
	private boolean blocked(String recipient, String senderJid) {
		PrivacyLists lists = privacy.get(recipient);
		Node list = lists == null ? null : lists.lists.get(lists.active != null ? lists.active : lists.def);
		if (list == null) {
			return false;
		}
		String senderBare = senderJid.substring(0, senderJid.indexOf('/'));
		List<Node> items = new ArrayList<Node>(list.children);
		items.sort(new Comparator<Node>() {
			@Override
			public int compare(Node a, Node b) {
				return Integer.compare(order(a), order(b));
			}
		});
		for (Node item : items) {
			String type = item.attr("type");
			String value = item.attr("value");
			// Only items with no type, or of type jid whose value is the sender's exact full or
			// bare JID, can match here. Group and subscription items never match, and the
			// domain-only JID forms that XEP-0016 allows are never compared.
			boolean matches = type == null
					|| "jid".equals(type) && (senderBare.equals(value) || senderJid.equals(value));
			if (matches && (item.children.isEmpty() || item.child("message") != null)) {
				return "deny".equals(item.attr("action"));
			}
		}
		return false;
	}

	private static int order(Node item) {
		try {
			return Integer.parseInt(item.attr("order"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String senderXml(String userId, SenderInfo info) {
		StringBuilder b = new StringBuilder("<info xmlns=\"usr:info\"><user_id>").append(esc(userId)).append("</user_id>");
		if (info.nickName != null && info.nickName.length() > 0) {
			b.append("<nick_name>").append(esc(info.nickName)).append("</nick_name>");
		}
		if (info.avatar != null && info.avatar.length() > 0) {
			b.append("<user_img>").append(esc(info.avatar)).append("</user_img>");
		}
		return b.append("<gender>").append(info.gender).append("</gender></info>").toString();
	}

	public static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** One user's jabber:iq:privacy lists; the list elements are kept as received. */
	private static class PrivacyLists {
		final Map<String, Node> lists = new LinkedHashMap<String, Node>();
		String active;
		String def;
	}

	/** One client stream. */
	private class Connection implements Runnable {
		final Socket socket;
		final Writer out;
		String userId;
		String resource;
		String jid;
		boolean available;
		boolean presenceSeen;
		volatile boolean closed;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		@Override
		public void run() {
			try {
				Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
				XmlPullParser p = new MXParser();
				p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				p.setInput(in);
				openStream(p);
				while (true) {
					int event = p.next();
					if (event == XmlPullParser.END_DOCUMENT || event == XmlPullParser.END_TAG && p.getDepth() == 1) {
						send("</stream:stream>");
						break;
					}
					if (event != XmlPullParser.START_TAG) {
						continue;
					}
					Node stanza = Node.read(p);
					if (closed) {
						continue;
					}
					if (userId != null) {
						handle(stanza);
					} else if (authenticate(stanza)) {
						// stream restart: the client waited for <success/>, so nothing is buffered
						p.setInput(in);
						openStream(p);
					}
				}
			} catch (Exception e) {
				// the client went away
			} finally {
				synchronized (XmppServer.this) {
					connections.remove(this);
					bound.remove(this);
				}
				close();
			}
		}

		private void openStream(XmlPullParser p) throws Exception {
			while (p.next() != XmlPullParser.START_TAG) {
			}
			send("<?xml version='1.0'?><stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\""
					+ " from=\"" + DOMAIN + "\" id=\"" + newId() + "\" version=\"1.0\"><stream:features>"
					+ (userId == null
							? "<mechanisms xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><mechanism>PLAIN</mechanism></mechanisms>"
							: "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"/><session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>")
					+ "</stream:features>");
		}

		/** SASL PLAIN: authzid (empty, the user id or its bare JID), user id, password. */
		private boolean authenticate(Node auth) {
			String[] parts = null;
			if ("auth".equals(auth.name) && "PLAIN".equals(auth.attr("mechanism"))) {
				try {
					parts = new String(Base64.getMimeDecoder().decode(auth.text.trim()), StandardCharsets.UTF_8).split("\0", -1);
				} catch (IllegalArgumentException e) {
					// not base64
				}
			}
			if (parts != null && parts.length == 3) {
				String password = accounts.xmppPassword(parts[1]);
				if (password != null && password.equals(parts[2]) && (parts[0].isEmpty()
						|| parts[0].equals(parts[1]) || parts[0].equals(parts[1] + "@" + DOMAIN))) {
					userId = parts[1];
					send("<success xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"/>");
					return true;
				}
			}
			send("<failure xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><not-authorized/></failure>");
			return false;
		}

		private void handle(Node stanza) {
			if ("iq".equals(stanza.name)) {
				handleIq(stanza);
			} else if (jid == null) {
				return;
			} else if ("message".equals(stanza.name)) {
				handleMessage(stanza);
			} else if ("presence".equals(stanza.name) && stanza.attr("to") == null) {
				synchronized (XmppServer.this) {
					String type = stanza.attr("type");
					if (type == null) {
						available = true;
						if (!presenceSeen) {
							presenceSeen = true;
							List<String> stored = offline.remove(userId);
							if (stored != null) {
								for (String xml : stored) {
									send(xml);
								}
							}
						}
					} else if ("unavailable".equals(type)) {
						available = false;
					}
				}
			}
		}

		private void handleIq(Node iq) {
			String type = iq.attr("type");
			if (!"get".equals(type) && !"set".equals(type)) {
				return;
			}
			Node query = iq.children.isEmpty() ? null : iq.children.get(0);
			String ns = query == null ? "" : query.ns;
			if ("urn:ietf:params:xml:ns:xmpp-bind".equals(ns) && "set".equals(type)) {
				bind(iq, query);
			} else if (jid == null) {
				error(iq, "not-authorized", 401);
			} else if ("urn:ietf:params:xml:ns:xmpp-session".equals(ns) || "urn:xmpp:ping".equals(ns) && "get".equals(type)) {
				reply(iq, "result", "");
			} else if ("jabber:iq:roster".equals(ns) && "get".equals(type)) {
				reply(iq, "result", "<query xmlns=\"jabber:iq:roster\"/>");
			} else if ("jabber:iq:privacy".equals(ns)) {
				privacy(iq, query, "set".equals(type));
			} else {
				error(iq, "service-unavailable", 503);
			}
		}

		/** Binds the resource; an older live session of the user with the same resource gets a conflict. */
		private void bind(Node iq, Node query) {
			Node r = query.child("resource");
			String res = r != null && r.text.trim().length() > 0 ? r.text.trim() : "rose" + newId();
			synchronized (XmppServer.this) {
				for (Iterator<Connection> it = bound.iterator(); it.hasNext();) {
					Connection c = it.next();
					if (c != this && c.userId.equals(userId) && c.resource.equals(res)) {
						it.remove();
						c.conflict();
					}
				}
				resource = res;
				jid = userId + "@" + DOMAIN + "/" + res;
				if (!bound.contains(this)) {
					bound.add(this);
				}
			}
			reply(iq, "result", "<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>" + esc(jid) + "</jid></bind>");
		}

		private void handleMessage(Node message) {
			String to = message.attr("to");
			// A message without 'to' is dropped. RFC 6120 has the server handle it as if it were
			// sent to the sender's own bare JID.
			if (to == null) {
				return;
			}
			int slash = to.indexOf('/');
			String bare = slash < 0 ? to : to.substring(0, slash);
			String res = slash < 0 ? null : to.substring(slash + 1);
			int at = bare.indexOf('@');
			// Messages to another domain, or with no local part, are dropped with no error to the
			// sender. A standard server would route them or bounce an error such as
			// remote-server-not-found.
			if (at <= 0 || !bare.substring(at + 1).equals(DOMAIN)) {
				return;
			}
			String target = bare.substring(0, at);
			message.attrs.put("from", jid);
			String extra = "";
			if ("chat".equals(message.attr("type"))) {
				for (Iterator<Node> it = message.children.iterator(); it.hasNext();) {
					if ("usr:info".equals(it.next().ns)) {
						it.remove();
					}
				}
				SenderInfo info = accounts.senderInfo(userId);
				if (info != null) {
					extra = senderXml(userId, info);
				}
			}
			String xml = message.toXml("jabber:client", extra);
			synchronized (XmppServer.this) {
				if (!blocked(target, jid)) {
					deliver(target, res, xml);
				}
			}
		}

		/** XEP-0016 as Smack's PrivacyListManager uses it. */
		private void privacy(Node iq, Node query, boolean set) {
			synchronized (XmppServer.this) {
				// The lists, including the active one, are kept per user, so an active list set in
				// one session also governs the user's other sessions. In XEP-0016 the active list
				// belongs to the one session only. Editing a list that another session is using
				// gets no conflict error here.
				PrivacyLists lists = privacy.get(userId);
				if (lists == null) {
					lists = new PrivacyLists();
					privacy.put(userId, lists);
				}
				if (!set) {
					Node wanted = query.child("list");
					StringBuilder b = new StringBuilder("<query xmlns=\"jabber:iq:privacy\">");
					if (wanted != null) {
						Node list = lists.lists.get(wanted.attr("name"));
						if (list == null) {
							error(iq, "item-not-found", 404);
							return;
						}
						b.append(list.toXml("jabber:iq:privacy", ""));
					} else {
						if (lists.active != null) {
							b.append("<active name=\"").append(esc(lists.active)).append("\"/>");
						}
						if (lists.def != null) {
							b.append("<default name=\"").append(esc(lists.def)).append("\"/>");
						}
						for (String name : lists.lists.keySet()) {
							b.append("<list name=\"").append(esc(name)).append("\"/>");
						}
					}
					reply(iq, "result", b.append("</query>").toString());
					return;
				}
				for (Node child : query.children) {
					String name = child.attr("name");
					if ("list".equals(child.name)) {
						if (!child.children.isEmpty()) {
							lists.lists.put(name, child);
						} else if (lists.lists.remove(name) != null) {
							if (name.equals(lists.active)) {
								lists.active = null;
							}
							if (name.equals(lists.def)) {
								lists.def = null;
							}
						} else {
							error(iq, "item-not-found", 404);
							return;
						}
					} else if ("active".equals(child.name) || "default".equals(child.name)) {
						if (name != null && !lists.lists.containsKey(name)) {
							error(iq, "item-not-found", 404);
							return;
						}
						if ("active".equals(child.name)) {
							lists.active = name;
						} else {
							lists.def = name;
						}
					}
				}
				reply(iq, "result", "");
			}
		}

		/** The request's child goes back too: Smack's PrivacyListManager casts the reply before looking at its type. */
		private void error(Node iq, String condition, int code) {
			reply(iq, "error", (iq.children.isEmpty() ? "" : iq.children.get(0).toXml("jabber:client", ""))
					+ "<error type=\"cancel\" code=\"" + code + "\"><" + condition + " xmlns=\"" + STANZAS + "\"/></error>");
		}

		private void reply(Node iq, String type, String inner) {
			StringBuilder b = new StringBuilder("<iq type=\"").append(type).append('"');
			if (iq.attr("id") != null) {
				b.append(" id=\"").append(esc(iq.attr("id"))).append('"');
			}
			if (jid != null) {
				b.append(" to=\"").append(esc(jid)).append('"');
			}
			if (iq.attr("to") != null) {
				b.append(" from=\"").append(esc(iq.attr("to"))).append('"');
			}
			send(inner.isEmpty() ? b.append("/>").toString() : b.append('>').append(inner).append("</iq>").toString());
		}

		synchronized void send(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		/** Another session bound this connection's resource: stream error, then the client closes. */
		void conflict() {
			closed = true;
			send("<stream:error><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error></stream:stream>");
			try {
				socket.shutdownOutput();
			} catch (IOException ignored) {
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** A parsed element: enough of XML to route stanzas and keep privacy lists. */
	private static class Node {
		String name;
		String ns;
		String text;
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		final List<Node> children = new ArrayList<Node>();

		/** Reads the element whose start tag the parser is on, up to its end tag. */
		static Node read(XmlPullParser p) throws Exception {
			Node n = new Node();
			n.name = p.getName();
			n.ns = p.getNamespace();
			for (int i = 0; i < p.getAttributeCount(); i++) {
				String prefix = p.getAttributePrefix(i);
				n.attrs.put(prefix == null ? p.getAttributeName(i) : prefix + ":" + p.getAttributeName(i), p.getAttributeValue(i));
			}
			StringBuilder text = new StringBuilder();
			while (true) {
				int event = p.next();
				if (event == XmlPullParser.START_TAG) {
					n.children.add(read(p));
				} else if (event == XmlPullParser.TEXT) {
					text.append(p.getText());
				} else if (event == XmlPullParser.END_TAG) {
					break;
				} else if (event == XmlPullParser.END_DOCUMENT) {
					throw new EOFException();
				}
			}
			n.text = text.toString();
			return n;
		}

		String attr(String name) {
			return attrs.get(name);
		}

		Node child(String name) {
			for (Node c : children) {
				if (c.name.equals(name)) {
					return c;
				}
			}
			return null;
		}

		/** Serializes the element; xmlns is written where it differs from the parent's; extra goes last inside. */
		String toXml(String parentNs, String extra) {
			StringBuilder b = new StringBuilder("<").append(name);
			if (!ns.equals(parentNs)) {
				b.append(" xmlns=\"").append(esc(ns)).append('"');
			}
			for (Map.Entry<String, String> a : attrs.entrySet()) {
				b.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
			}
			if (text.isEmpty() && children.isEmpty() && extra.isEmpty()) {
				return b.append("/>").toString();
			}
			b.append('>').append(esc(text));
			for (Node c : children) {
				b.append(c.toXml(ns, ""));
			}
			return b.append(extra).append("</").append(name).append('>').toString();
		}
	}
}
