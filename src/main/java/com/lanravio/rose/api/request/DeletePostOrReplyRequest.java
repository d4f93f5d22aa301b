package com.lanravio.rose.api.request;

/**
 * Body deleting the post or reply named by post_id; PostReplyOrDeleteDialog sends type 1 for a
 * reply.
 */
public class DeletePostOrReplyRequest extends RequestBody {
    private String post_id;
    private int type;

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
