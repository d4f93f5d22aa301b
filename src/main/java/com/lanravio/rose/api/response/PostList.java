/*
 * Paged response body for a channel. Alongside the list of Post items it carries header data for
 * the channel: an icon, a title, a summary, and post and reply totals.
 */
package com.lanravio.rose.api.response;

import java.util.List;

public class PostList extends PageableResponseBody{
    /**
     * 频道图标
     */
    private String channel_icon;
    /**
     * 频道标题
     */
    private String channel_title;
    /**
     * 频道简介
     */
    private String channel_summary;
    /**
     * 频道帖子总数
     */
    private String post_counts;
    /**
     * 频道回复总数
     */
    private String reply_counts;
    /**
     * 帖子列表项
     */
    private List<Post> items;

    public String getChannel_icon() {
        return channel_icon;
    }

    public void setChannel_icon(String channel_icon) {
        this.channel_icon = channel_icon;
    }

    public String getChannel_title() {
        return channel_title;
    }

    public void setChannel_title(String channel_title) {
        this.channel_title = channel_title;
    }

    public String getChannel_summary() {
        return channel_summary;
    }

    public void setChannel_summary(String channel_summary) {
        this.channel_summary = channel_summary;
    }

    /**
     * post_counts and reply_counts are held as Strings and are independent of the counts field
     * inherited from PageableResponseBody. Nothing in this class ties them to that field or to the
     * size of items.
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

    /**
     * Returns the list reference itself, with no default; it stays null until setItems is called.
     */
    public List<Post> getItems() {
        return items;
    }

    public void setItems(List<Post> items) {
        this.items = items;
    }
}
