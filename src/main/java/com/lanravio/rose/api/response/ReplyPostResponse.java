package com.lanravio.rose.api.response;

/**
 * Reply of a topic reply: the floor it got and its id.
 */
public class ReplyPostResponse implements ResponseBody {
    private int reply_floor;
    private String reply_id;

    public int getReply_floor() {
        return reply_floor;
    }

    public void setReply_floor(int reply_floor) {
        this.reply_floor = reply_floor;
    }

    public String getReply_id() {
        return reply_id;
    }

    public void setReply_id(String reply_id) {
        this.reply_id = reply_id;
    }
}
