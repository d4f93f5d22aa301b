/*
 * Generated row object for the AT_MESSAGE table: five nullable references and a primitive
 * sendTime, all protected so subclasses can set them directly. The three constructors cover an
 * empty row, a row known only by id, and the full column set that GDAtMessageDao.readEntity uses.
 */
package com.lanravio.rose.db.greendao;

/**
 * Entity mapped to table AT_MESSAGE.
 */
public class GDAtMessage {

    /**
     * Stays null until the row is inserted; the DAO then writes the new row id back here.
     */
    protected Long id;
    protected String owerId; // 所属用户id
    protected String participantId; // 发送方jid
    protected String messageId; // 消息包id
    protected String body; // 消息内容
    /**
     * A primitive long, so an unset time reads as 0, not null.
     */
    protected long sendTime; // 发送时间

    public GDAtMessage() {
    }

    public GDAtMessage(Long id) {
        this.id = id;
    }

    public GDAtMessage(Long id, String owerId, String participantId, String messageId, String body, long sendTime) {
        this.id = id;
        this.owerId = owerId;
        this.participantId = participantId;
        this.messageId = messageId;
        this.body = body;
        this.sendTime = sendTime;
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

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

}
