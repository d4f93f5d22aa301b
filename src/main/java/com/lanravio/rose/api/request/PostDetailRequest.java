/*
 * Request body naming, by post_id, the post whose details are fetched.
 */
package com.lanravio.rose.api.request;

public class PostDetailRequest extends RequestBody{
    private String post_id;

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }
}
