/*
 * Holds one channel row as seven strings, with channel_id as the key that GDChannelDao uses; the
 * post and reply counts are kept as text, not numbers.
 */
package com.lanravio.rose.db.greendao;

import java.io.Serializable;

public class GDChannel implements Serializable {

    /**
     * Fixed version id for Java serialization; keeping it unchanged lets saved instances still be
     * read after compatible changes to the class.
     */
    private static final long serialVersionUID = -2917790283227306818L;
    protected String channel_id; // 小区id
    protected String channel_icon; // 小区图标
    protected String user_id; // 小区楼主id
    protected String post_counts; // 帖子数
    protected String reply_counts; // 回复数
    protected String channel_summary;  // 小区简介
    protected String channel_title;   // 小区名字

    /**
     * Leaves every field null.
     */
    public GDChannel() {
    }

    /**
     * Sets only the key; every other field stays null.
     */
    public GDChannel(String channel_id) {
        this.channel_id = channel_id;
    }

    /**
     * Parameter order matches the column order, which GDChannelDao.readEntity relies on when it
     * passes cursor values by position.
     */
    public GDChannel(String channel_id, String channel_icon, String user_id, String post_counts, String reply_counts, String channel_summary, String channel_title) {
        this.channel_id = channel_id;
        this.channel_icon = channel_icon;
        this.user_id = user_id;
        this.post_counts = post_counts;
        this.reply_counts = reply_counts;
        this.channel_summary = channel_summary;
        this.channel_title = channel_title;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getChannel_icon() {
        return channel_icon;
    }

    public void setChannel_icon(String channel_icon) {
        this.channel_icon = channel_icon;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    /**
     * The count is stored and returned as text, so no parsing is done here.
     */
    public String getPost_counts() {
        return post_counts;
    }

    public void setPost_counts(String post_counts) {
        this.post_counts = post_counts;
    }

    public String getReply_counts() {
        return reply_counts;
    }

    public void setReply_counts(String reply_counts) {
        this.reply_counts = reply_counts;
    }

    public String getChannel_summary() {
        return channel_summary;
    }

    public void setChannel_summary(String channel_summary) {
        this.channel_summary = channel_summary;
    }

    public String getChannel_title() {
        return channel_title;
    }

    public void setChannel_title(String channel_title) {
        this.channel_title = channel_title;
    }
}
