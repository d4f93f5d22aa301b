/*
 * Request body for a tip-off, naming a post by post_id and a user by other_id, with a free-text
 * remark.
 */
package com.lanravio.rose.api.request;

public class TipOffRequest extends RequestBody{
    private String post_id;
    private String other_id;
    private String remark;

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getOther_id() {
        return other_id;
    }

    public void setOther_id(String other_id) {
        this.other_id = other_id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }



}
