/*
 * Request body naming, by other_id, the other user whose chat status is asked for.
 */
package com.lanravio.rose.api.request;

public class ChatStatusRequest extends RequestBody{

    private String other_id;

    public String getOther_id() {
        return other_id;
    }

    public void setOther_id(String other_id) {
        this.other_id = other_id;
    }
}
