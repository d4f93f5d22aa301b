/*
 * Plain bean that holds a reply's code, message, user_id and pwd strings, each reached through its
 * own getter and setter.
 */
package com.lanravio.rose.api.response;

/**
 * Head of every reply; code 0 is success.
 */
public class ResponseHeader {
    /**
     * As an int field, a code that was never set reads as 0, the same value as success.
     */
    private int code;
    private String msg;
    private String user_id;
    private String pwd;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
