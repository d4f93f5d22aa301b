/*
 * Response body returning only the id of a post, as a String.
 */
package com.lanravio.rose.api.response;

public class PostResult implements ResponseBody {
    private String post_id;

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }
}
