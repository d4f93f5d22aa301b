/*
 * Reply body of registration, carrying the new account's id and nickname.
 */
package com.lanravio.rose.api.response;

/**
 * Reply of registration: the new user's id and nickname.
 */
public class RegisterResultResponse implements ResponseBody {
    /**
     * Kept as a string id; null if the reply leaves it out.
     */
    private String user_id;
    private String nick_name;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }
}
