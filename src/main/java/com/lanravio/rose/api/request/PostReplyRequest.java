/*
 * Request body for a reply to a topic. It carries the reply text, an optional picture URL, a type,
 * and the ids of the topic and its author.
 */
package com.lanravio.rose.api.request;

/**
 * Body replying to post_id, whose author is post_user_id; reply_type is kept as a string.
 */
public class PostReplyRequest extends RequestBody {
    private String post_id;
    private String reply_content;
    /**
     * Null when the reply has no picture; the default serializer then leaves the key out.
     */
    private String reply_img_url;
    /**
     * A string, so it is written in quotes, for example "1" rather than 1.
     */
    private String reply_type;
    private String post_user_id;

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getReply_content() {
        return reply_content;
    }

    public void setReply_content(String reply_content) {
        this.reply_content = reply_content;
    }

    public String getReply_img_url() {
        return reply_img_url;
    }

    public void setReply_img_url(String reply_img_url) {
        this.reply_img_url = reply_img_url;
    }

    public String getReply_type() {
        return reply_type;
    }

    public void setReply_type(String reply_type) {
        this.reply_type = reply_type;
    }

    public String getPost_user_id() {
        return post_user_id;
    }

    public void setPost_user_id(String post_user_id) {
        this.post_user_id = post_user_id;
    }
}
