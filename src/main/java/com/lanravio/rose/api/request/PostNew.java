/*
 * Request body creating a topic in one channel, with a title, content and two picture path
 * strings.
 */
package com.lanravio.rose.api.request;

/**
 * Body posting a new topic in channel_id; the picture paths are "@X@"-joined as uploaded.
 */
public class PostNew extends RequestBody {
    /**
     * Each picture field holds a single string, not a list, so several paths must already be
     * joined before they are set.
     */
    private String post_img_b;
    private String post_img_s;
    private String post_title;
    private String post_content;
    /**
     * Names the channel that receives the topic; if it is null, the key is left out of the body.
     */
    private String channel_id;

    public String getPost_img_b() {
        return post_img_b;
    }

    public void setPost_img_b(String post_img_b) {
        this.post_img_b = post_img_b;
    }

    public String getPost_img_s() {
        return post_img_s;
    }

    public void setPost_img_s(String post_img_s) {
        this.post_img_s = post_img_s;
    }

    public String getPost_title() {
        return post_title;
    }

    public void setPost_title(String post_title) {
        this.post_title = post_title;
    }

    public String getPost_content() {
        return post_content;
    }

    public void setPost_content(String post_content) {
        this.post_content = post_content;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }
}
