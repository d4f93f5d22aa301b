/*
 * Request body for following or unfollowing one channel.
 */
package com.lanravio.rose.api.request;

/**
 * Body following (type 1) or unfollowing (type 2) channel_id.
 */
public class AttentionChannelRequest extends RequestBody {
    private String channel_id;
    /**
     * Left at 0 it matches neither 1 nor 2, so set it before sending.
     */
    private int type;

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
