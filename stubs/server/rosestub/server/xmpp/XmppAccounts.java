// Part of the backend stand-in for tests and local runs (not the real server): accounts as the XMPP side sees them.
package rosestub.server.xmpp;

/** What the XMPP side asks the rest of the stand-in about users. */
public interface XmppAccounts {
	/** The password the user logs in to XMPP with; null = no such user. */
	String xmppPassword(String userId);

	/** The data of the usr:info extension added to the user's chats; null = unknown. */
	SenderInfo senderInfo(String userId);
}
