/*
 * Paged request body for the replies of the post named by post_id; the paging fields come from
 * PageableRequestBody.
 */
package com.lanravio.rose.api.request;

public class PostReplyListRequest extends PageableRequestBody{
    private String post_id;
    /**
     * Held as a String, so it is null rather than 0 when unset.
     */
    private String reply_floor;
    public String getReply_floor() {
        return reply_floor;
    }
    public void setReply_floor(String reply_floor) {
        this.reply_floor = reply_floor;
    }
    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }
}
