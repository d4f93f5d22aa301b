/*
 * Request body for sending roses to the user named by other_id. It carries the rose count, a
 * post_id and two nick names, each with a plain getter and setter and no checks.
 */
package com.lanravio.rose.api.request;

public class SendRoseRequest extends RequestBody{
    private String other_id;
    /**
     * An int, so it reads 0 when never set.
     */
    private int rose_number;
    private String post_id;
    
    private String other_nick_name;
    private String nick_name;
    public String getOther_id() {
        return other_id;
    }
    public void setOther_id(String other_id) {
        this.other_id = other_id;
    }
    public String getOther_nick_name() {
        return other_nick_name;
    }
    public void setOther_nick_name(String other_nick_name) {
        this.other_nick_name = other_nick_name;
    }
    public String getNick_name() {
        return nick_name;
    }
    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }
    public int getRose_number() {
        return rose_number;
    }
    public void setRose_number(int rose_number) {
        this.rose_number = rose_number;
    }
    public String getPost_id() {
        return post_id;
    }
    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }


}
