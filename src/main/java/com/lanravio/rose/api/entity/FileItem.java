package com.lanravio.rose.api.entity;

/**
 * A local file to upload; fix is its extension without the dot (jpg, amr, mp4).
 */
public class FileItem {
    private String path;
    private String fix;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFix() {
        return fix;
    }

    public void setFix(String fix) {
        this.fix = fix;
    }
}
