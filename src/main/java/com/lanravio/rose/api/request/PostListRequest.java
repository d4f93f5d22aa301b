package com.lanravio.rose.api.request;

/**
 * Paged body for a channel's topics (channel_id) or a user's posts or replies (user_id,
 * query_type).
 */
public class PostListRequest extends PageableRequestBody {
    private String channel_id;
    private String user_id;
    private int query_type;

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getQuery_type() {
        return query_type;
    }

    public void setQuery_type(int query_type) {
        this.query_type = query_type;
    }
}
