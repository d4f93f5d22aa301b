/*
 * Represents one one-to-one chat message and converts it to and from a Smack XMPP Message whose
 * body carries JsonBody JSON. The Message constructor works out direction and participant by
 * comparing the sender's name part with the logged-in user's id, stamps sendTime with the local
 * clock and unpacks the JSON, falling back to raw text. toMessage does the reverse. Further
 * helpers decide whether to show a time stamp, detect an @-mention and build preview text, and
 * equality rests on the packet id.
 */
package com.lanravio.rose.db.provider;

import android.text.TextUtils;

import com.lanravio.rose.User;
import com.lanravio.rose.api.JsonSerializer;
import com.lanravio.rose.db.entity.RecentMessage;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 一条单聊消息. 消息体在XMPP中为JsonBody的json; id即消息包id, id相同的消息相等.
 * <ul>
 * <li>contentType: 0文本, 1图片, 2语音, 3提示(只在本地显示, 不发送), 4鲜花</li>
 * <li>status: 0发送中, 1已发送, 2收到(无聊天窗口), 3收到(聊天窗口中), 4发送失败, 5语音已播放</li>
 * <li>direction: 0发出, 1收到</li>
 * </ul>
 */
public class ChatMessage {
	/** 与上一条消息相隔超过3分钟时显示时间 */
	private static final long SHOW_TIME_INTERVAL = 3 * 60 * 1000;

	/**
	 * The XMPP packet id; equals and hashCode are based on it alone.
	 */
	private String id;
	/** 所属用户的id */
	String ownerId;
	/** 对方的jid(不带resource) */
	private String participantId;
	private String body;
	private int contentType;
	/** 语音的秒数 */
	private int length;
	private String localPath;
	private int direction;
	private int status;
	private long sendTime;

	private boolean showSendTime;
	/**
	 * Kept only in memory: toMessage sends none of these values.
	 */
	private final Map<String, Object> extensions = new HashMap<String, Object>();

	/**
	 * 当前登录用户的消息
	 */
	public ChatMessage() {
		// The owner is fixed when the message is built, so the Message constructor judges
		// direction against the user logged in at that moment.
		ownerId = User.get().getId();
	}

	/**
	 * 解析XMPP消息: 发送方是自己时为发出的消息, 对方为接收方; 消息体不是JsonBody时作为文本
	 */
	public ChatMessage(Message message) {
		// Must run first so that ownerId is set before the sender comparison below.
		this();
		id = message.getPacketID();
		String from = message.getFrom();
		// A null sender counts as outgoing. parseName takes the part before '@', so "123@host/res"
		// gives "123"; if ownerId is "123", direction is 0 and the participant is the recipient.
		if (from == null || StringUtils.parseName(from).equals(ownerId)) {
			direction = 0;
			// parseBareAddress removes the resource, so "456@host/phone" becomes "456@host".
			participantId = StringUtils.parseBareAddress(message.getTo());
		} else {
			direction = 1;
			participantId = StringUtils.parseBareAddress(from);
		}
		// The time is when this object is built on the device, not a time carried in the packet.
		sendTime = System.currentTimeMillis();
		JsonBody jsonBody = JsonBody.parse(message.getBody());
		if (jsonBody != null) {
			contentType = jsonBody.contentType;
			body = jsonBody.content;
			length = jsonBody.length;
		} else {
			// A body that is not JsonBody JSON keeps contentType 0, text, and length 0.
			body = message.getBody();
		}
	}

	/**
	 * 发给对方的chat消息, 消息体为JsonBody的json
	 */
	public Message toMessage() {
		Message message = new Message(participantId, Message.Type.chat);
		if (id != null) {
			// The packet id is copied only when one is set, so sending a stored message again
			// reuses its id.
			message.setPacketID(id);
		}
		// Only contentType, body and length are sent; localPath, status and the extensions stay
		// local.
		message.setBody(new JsonBody(contentType, body, length).toJson());
		return message;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParticipantId() {
		return participantId;
	}

	public void setParticipantId(String participantId) {
		this.participantId = participantId;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public boolean isShowSendTime() {
		return showSendTime;
	}

	public void setShowSendTime(boolean showSendTime) {
		this.showSendTime = showSendTime;
	}

	/**
	 * 与上一条消息相隔超过3分钟(或没有上一条)时显示时间
	 */
	public void setShowSendTimeByPrevious(ChatMessage previous) {
		// Example: with the previous message at 0 and this one at 180000, the gap equals the
		// interval rather than exceeding it, so no time is shown; at 180001 the time is shown.
		showSendTime = previous == null || sendTime - previous.sendTime > SHOW_TIME_INTERVAL;
	}

	/**
	 * 只在内存中的附加信息, 如"avatar"、"gender"、"progress"、"isPlaying"
	 */
	public void addExtension(String key, Object value) {
		extensions.put(key, value);
	}

	public Object getExtension(String key) {
		return extensions.get(key);
	}

	public void removeExtension(String key) {
		extensions.remove(key);
	}

	public boolean isFromOnwer() {
		return direction == 0;
	}

	public boolean isHint() {
		return contentType == 3;
	}

	/**
	 * 没有内容的消息(如输入状态通知)不显示也不保存
	 */
	public boolean invisible() {
		// A null or empty body both count as invisible.
		return TextUtils.isEmpty(body);
	}

	/**
	 * 收到的文本中@了自己(当前用户的昵称)
	 */
	public boolean isAt() {
		String nickname = User.get().getNickname();
		// Example: with nickname "Ann", a received text "hi @Ann" is true; a sent message, another
		// content type or an empty nickname always gives false.
		return direction == 1 && contentType == 0 && body != null && !TextUtils.isEmpty(nickname)
				&& body.contains("@" + nickname);
	}

	public boolean isVoice() {
		return contentType == 2;
	}

	public boolean isText() {
		return contentType == 0;
	}

	/**
	 * 文本和提示为原文, 其它类型为预览文字
	 */
	public String getDisplyContent() {
		if (contentType == 0 || contentType == 3) {
			return body;
		}
		// Types other than text and hint are passed to the session filter with a type built from
		// contentType and direction.
		return MessageFilter.SESSION_FILTER.filter(RecentMessage.makeType(contentType, direction), body);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// A message without an id equals only itself.
		if (!(o instanceof ChatMessage) || id == null) {
			return false;
		}
		return id.equals(((ChatMessage) o).id);
	}

	@Override
	public int hashCode() {
		// Matches equals: an id-less message falls back to its identity hash.
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	/**
	 * XMPP消息体: {"contentType":0,"content":"...","length":0}
	 */
	public static class JsonBody {
		private int contentType;
		private String content;
		private int length;

		public JsonBody(int contentType, String content, int length) {
			this.contentType = contentType;
			this.content = content;
			this.length = length;
		}

		public String toJson() {
			return JsonSerializer.DEFAULT.serialize(this);
		}

		/**
		 * 不是JsonBody的json时返回null
		 */
		static JsonBody parse(String json) {
			// A quick check before full parsing: null, or text that does not start with "{" after
			// trimming, returns null without deserializing.
			if (json == null || !json.trim().startsWith("{")) {
				return null;
			}
			try {
				return (JsonBody) JsonSerializer.DEFAULT.deserialize(json, JsonBody.class);
			} catch (RuntimeException e) {
				// Any runtime parse failure also gives null, so the caller treats the body as
				// plain text.
				return null;
			}
		}
	}
}
