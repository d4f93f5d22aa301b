// Part of the backend stand-in for tests and local runs (not the real server): the sender data of usr:info.
package rosestub.server.xmpp;

/** Sender of a routed chat message, sent as &lt;info xmlns="usr:info"&gt;. */
public class SenderInfo {
	public final String userId;
	public final String nickName;
	/** May be null. */
	public final String avatar;
	/** 0, 1 or -1 as the app stores it. */
	public final int gender;

	public SenderInfo(String userId, String nickName, String avatar, int gender) {
		this.userId = userId;
		this.nickName = nickName;
		this.avatar = avatar;
		this.gender = gender;
	}
}
