/*
 * Data holder for one home banner: an image path, a type code, and the two target fields that the
 * type chooses between.
 */
package com.lanravio.rose.api.entity;

/**
 * One home banner; type 0 opens the user inner_id, 1 the goods inner_id, 2 the url.
 */
public class Banner {
    /**
     * banner图路径
     */
    private String img;
    /**
     * Decides whether inner_id or url is the target. An unset or absent type stays 0, which the
     * class comment ties to inner_id as a user.
     */
    private int type;
    private String inner_id;
    private String url;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getInner_id() {
        return inner_id;
    }

    public void setInner_id(String inner_id) {
        this.inner_id = inner_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
