/*
 * Holds one row of the recent-message list: for an owning user and a participant, the last message
 * body, unread count, type, direction and time. GDRecentMessageDao maps it to the RECENT_MESSAGE
 * columns, building it through the full constructor or setters and writing it back through the
 * getters. The key is a boxed Long, so null can mean a row not yet inserted, while the int and
 * long fields cannot be null and default to 0.
 */
package com.lanravio.rose.db.greendao;

/**
 * Entity mapped to table RECENT_MESSAGE.
 */
public class GDRecentMessage {

    /**
     * Null until the entity is inserted, after which the DAO's updateKeyAfterInsert sets it to the
     * SQLite row id; a null id leaves the key to the AUTOINCREMENT column.
     */
    protected Long id;
    protected String owerId; // 所属用户id
    protected String participantId; // 对方jid, 通知类为帖子id或消息id
    protected String nickname; // 对方昵称
    protected String avatar; // 对方头像
    protected int gender; // 对方性别
    protected String body; // 最后一条消息内容
    protected int unReadCount; // 未读数
    protected int msgType; // 2为通知(回复、收花)
    protected int contentType; // 内容类型
    protected int direction; // 0发出, 1收到
    protected long sendTime; // 最后消息时间
    protected String extra; // 附加信息

    public GDRecentMessage() {
    }

    /**
     * Sets only the key; every other field stays null or 0.
     */
    public GDRecentMessage(Long id) {
        this.id = id;
    }

    /**
     * The parameter order is the column order 0 to 12 in which readEntity passes cursor values.
     * Swapping two parameters of the same type, such as nickname and avatar or msgType and
     * contentType, would still compile but would read rows into the wrong fields.
     */
    public GDRecentMessage(Long id, String owerId, String participantId, String nickname, String avatar, int gender, String body, int unReadCount, int msgType, int contentType, int direction, long sendTime, String extra) {
        this.id = id;
        this.owerId = owerId;
        this.participantId = participantId;
        this.nickname = nickname;
        this.avatar = avatar;
        this.gender = gender;
        this.body = body;
        this.unReadCount = unReadCount;
        this.msgType = msgType;
        this.contentType = contentType;
        this.direction = direction;
        this.sendTime = sendTime;
        this.extra = extra;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOwerId() {
        return owerId;
    }

    public void setOwerId(String owerId) {
        this.owerId = owerId;
    }

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

}
