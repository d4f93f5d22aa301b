/*
 * Request body naming, by other_id, the user whose info is fetched.
 */
package com.lanravio.rose.api.request;

public class UserInfoRequest extends RequestBody{
    private String other_id;

    public String getOther_id() {
        return other_id;
    }

    public void setOther_id(String other_id) {
        this.other_id = other_id;
    }
}
