package com.lanravio.rose.db.provider;

/**
 * 把消息转成会话列表、通知里的预览文字. 非文本的内容用"/"开头的标记表示(如"/图片"),
 * 列表显示时再变成"[图片]"
 */
public class MessageFilter {
	public static final MessageFilter SESSION_FILTER = new MessageFilter();

	/**
	 * @param typeWithDirection RecentMessage.makeType(内容类型, 方向), 即 内容类型 * 2 + 方向
	 * @param body 消息内容
	 */
	public String filter(int typeWithDirection, String body) {
		switch (typeWithDirection / 2) {
		case 1:
			return "/图片";
		case 2:
			return "/语音";
		case 4:
			return "/鲜花";
		default:
			return body;
		}
	}
}
