package com.lanravio.rose.api.request;

/**
 * One marquee line of jzy052; a reply item, though it sits in the request package.
 */
public class MarqueeMessage {
    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
