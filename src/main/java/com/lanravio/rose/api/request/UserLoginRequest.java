package com.lanravio.rose.api.request;

/**
 * Body logging in with login_num and the md5 password; login_type 0 is a phone account.
 */
public class UserLoginRequest extends RequestBody {
    private int login_type;
    private String login_num;
    private String password;

    public int getLogin_type() {
        return login_type;
    }

    public void setLogin_type(int login_type) {
        this.login_type = login_type;
    }

    public String getLogin_num() {
        return login_num;
    }

    public void setLogin_num(String login_num) {
        this.login_num = login_num;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
