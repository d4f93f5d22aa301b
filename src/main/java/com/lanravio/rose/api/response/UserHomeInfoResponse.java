/*
 * Plain bean that holds one user's public home-page data: identity and images, profile text, VIP
 * and video-verification flags, and counters of roses and goods. Every field is private and
 * changes only through its own getter and setter, which check no values. The one derived method,
 * isFemale, compares gender with User.FEMALE, so User defines what the gender numbers mean, not
 * this class.
 */
package com.lanravio.rose.api.response;

import com.lanravio.rose.User;

/**
 * A seller's (jzy018) or buyer's (jzy019) home page info.
 */
public class UserHomeInfoResponse implements ResponseBody {
    private String user_id;
    private String user_img;
    private String nick_name;
    private String user_cover;
    private String occupation;
    private int video_auth;
    private String video_url;
    /**
     * is_vip is an int flag rather than a boolean, and this class gives it no named values.
     */
    private int is_vip;
    private int gender;
    /**
     * Age arrives and stays a String, not a number; nothing here parses it.
     */
    private String age;
    private String sign;
    private String area;
    /**
     * end_time is kept as the raw String it arrives as, and this class does no date parsing.
     */
    private String end_time;
    private int status;
    /**
     * 送出的鲜花
     */
    private int s_rose;
    /**
     * 收到的鲜花
     */
    private int r_rose;
    /**
     * 已购买数
     */
    private int buy_count;
    /**
     * 在售物品数
     */
    private int selling_items_count;
    /**
     * 发布物品总数
     */
    private int items_count;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_img() {
        return user_img;
    }

    public void setUser_img(String user_img) {
        this.user_img = user_img;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getUser_cover() {
        return user_cover;
    }

    public void setUser_cover(String user_cover) {
        this.user_cover = user_cover;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public int getVideo_auth() {
        return video_auth;
    }

    public void setVideo_auth(int video_auth) {
        this.video_auth = video_auth;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getS_rose() {
        return s_rose;
    }

    public void setS_rose(int s_rose) {
        this.s_rose = s_rose;
    }

    public int getR_rose() {
        return r_rose;
    }

    public void setR_rose(int r_rose) {
        this.r_rose = r_rose;
    }

    public int getBuy_count() {
        return buy_count;
    }

    public void setBuy_count(int buy_count) {
        this.buy_count = buy_count;
    }

    public int getSelling_items_count() {
        return selling_items_count;
    }

    public void setSelling_items_count(int selling_items_count) {
        this.selling_items_count = selling_items_count;
    }

    /**
     * selling_items_count and items_count are stored independently, and this class does not check
     * that the selling count stays within the total.
     */
    public int getItems_count() {
        return items_count;
    }

    public void setItems_count(int items_count) {
        this.items_count = items_count;
    }

    /**
     * gender 0 is female, as User.FEMALE.
     */
    public boolean isFemale() {
        // Only an exact match with User.FEMALE returns true, and every other gender value returns
        // false. Because an int field defaults to 0, a reply that omits gender reads as female
        // exactly when User.FEMALE is 0.
        return gender == User.FEMALE;
    }
}
