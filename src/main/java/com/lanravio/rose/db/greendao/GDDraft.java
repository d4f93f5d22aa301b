/*
 * Generated row object for the DRAFT table with an auto id, owner, key and content, all nullable.
 * The fields are protected so Draft can set key in its constructor.
 */
package com.lanravio.rose.db.greendao;

/**
 * Entity mapped to table DRAFT.
 */
public class GDDraft {

    /**
     * Null until the row is inserted; GDDraftDao then sets it from the new row id.
     */
    protected Long id;
    protected String owerId; // 所属用户id
    protected String key; // 草稿键: 聊天对方jid, 或 用户id_帖子id
    protected String content; // 未发送的内容

    public GDDraft() {
    }

    public GDDraft(Long id) {
        this.id = id;
    }

    /**
     * The full constructor that GDDraftDao.readEntity uses, with arguments in column order.
     */
    public GDDraft(Long id, String owerId, String key, String content) {
        this.id = id;
        this.owerId = owerId;
        this.key = key;
        this.content = content;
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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
