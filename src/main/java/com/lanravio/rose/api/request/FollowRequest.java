/*
 * Request body to follow or unfollow the user named by other_id.
 */
package com.lanravio.rose.api.request;

public class FollowRequest extends RequestBody{
    /**
     * Values for type; the field reads 0 until set, which matches neither.
     */
    public static final int FOLLOW = 1;
    public static final int CANCEL = 2;
    private String other_id;
    private int type;

    public String getOther_id() {
        return other_id;
    }
    public void setOther_id(String other_id) {
        this.other_id = other_id;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }



}
