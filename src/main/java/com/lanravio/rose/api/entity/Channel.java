/*
 * Extends GDChannel with one extra integer, is_bottom, that the parent does not hold. Every
 * constructor forwards to a parent constructor.
 */
package com.lanravio.rose.api.entity;

import com.lanravio.rose.db.greendao.GDChannel;

public class Channel extends GDChannel {

    private int is_bottom;

    public Channel() {
    }

    /**
     * Reads the seven values from the given channel through its getters and passes them to the
     * parent. is_bottom is not copied, so the new instance starts with 0.
     */
    public Channel(GDChannel channel) {
        this(channel.getChannel_id(), channel.getChannel_icon(), channel.getUser_id(), channel.getPost_counts(), channel.getReply_counts(), channel.getChannel_summary(), channel.getChannel_title());
    }

    public Channel(String channel_id, String channel_icon, String user_id, String post_counts, String reply_counts, String channel_summary, String channel_title) {
        super(channel_id, channel_icon, user_id, post_counts, reply_counts, channel_summary, channel_title);
    }

    public Channel(String channel_id) {
        super(channel_id);
    }

    public int getIs_bottom() {
        return is_bottom;
    }

    public void setIs_bottom(int is_bottom) {
        this.is_bottom = is_bottom;
    }


}
