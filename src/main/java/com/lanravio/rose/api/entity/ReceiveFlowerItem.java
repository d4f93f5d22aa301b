/*
 * Plain data holder for one user's entry: nickname, avatar, gender, age, a video URL, the is_vip
 * and video_auth codes, and a month_r_rose count. It has only getters and setters.
 */
package com.lanravio.rose.api.entity;

public class ReceiveFlowerItem {

    private int video_auth;
    private int is_vip;
    private String user_id;
    private String nick_name;
    private int gender;
    private String user_img;
    /**
     * age is a String while gender, is_vip, video_auth and month_r_rose are ints. A text age is
     * kept as it arrives, and callers must parse it if they need a number.
     */
    private String age;
    private String video_url;
    /**
     * month_r_rose stays 0 when it is never set.
     */
    private int month_r_rose;

    public int getVideo_auth() {
        return video_auth;
    }

    public void setVideo_auth(int video_auth) {
        this.video_auth = video_auth;
    }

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

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getUser_img() {
        return user_img;
    }

    public void setUser_img(String user_img) {
        this.user_img = user_img;
    }

    public int getMonth_r_rose() {
        return month_r_rose;
    }

    public void setMonth_r_rose(int month_r_rose) {
        this.month_r_rose = month_r_rose;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
