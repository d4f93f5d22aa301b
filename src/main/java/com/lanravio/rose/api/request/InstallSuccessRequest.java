package com.lanravio.rose.api.request;

/**
 * Body reporting that the task app named by object_id was installed.
 */
public class InstallSuccessRequest extends RequestBody {
    private String object_id;

    public String getObject_id() {
        return object_id;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }
}
