/*
 * Plain bean that is the signed-in user's own profile as a reply body: identity, login type and
 * phone, money amounts, profile text, VIP and video flags, and post and reply counts. Every field
 * is private and moves only through its own getter and setter, with no validation and no derived
 * values. Unlike UserHomeInfoResponse it also carries balance figures, a key string and counters
 * held as Strings.
 */
package com.lanravio.rose.api.response;

/**
 * The user's own full profile, from login (jzy002) and refresh (jzy054).
 */
public class UserInfo implements ResponseBody {
    private String user_id;
    private String user_img;
    private String nick_name;
    private int login_type;
    private String phone_number;
    private String user_cover;
    /**
     * 账户余额
     */
    private float balance;
    /**
     * 提现冻结金额
     */
    private float blocked_money;
    private int gender;
    /**
     * rsa_private is a plain String that this class only stores and returns through its getter.
     */
    private String rsa_private;
    /**
     * 1 = 资料已完善
     */
    private int is_update;
    private String occupation;
    /**
     * rose_number is a single int count, unlike the separate sent and received counters in
     * UserHomeInfoResponse.
     */
    private int rose_number;
    /**
     * 生日, yyyy-MM-dd
     */
    private String age;
    private String sign;
    private String area;
    /**
     * is_vip, status and end_time are stored side by side, and no rule here ties the VIP flag to
     * the expiry string.
     */
    private int is_vip;
    private int video_auth;
    private String end_time;
    private String video_url;
    private int status;
    /**
     * post_counts and reply_counts are Strings, not ints, so callers that need numbers must parse
     * them; both stay null if never set.
     */
    private String post_counts;
    private String reply_counts;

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

    public int getLogin_type() {
        return login_type;
    }

    public void setLogin_type(int login_type) {
        this.login_type = login_type;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getUser_cover() {
        return user_cover;
    }

    public void setUser_cover(String user_cover) {
        this.user_cover = user_cover;
    }

    public float getBalance() {
        return balance;
    }

    /**
     * Any float is accepted, and nothing here checks that balance and blocked_money are
     * non-negative or that the blocked amount fits inside the balance.
     */
    public void setBalance(float balance) {
        this.balance = balance;
    }

    public float getBlocked_money() {
        return blocked_money;
    }

    public void setBlocked_money(float blocked_money) {
        this.blocked_money = blocked_money;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getRsa_private() {
        return rsa_private;
    }

    public void setRsa_private(String rsa_private) {
        this.rsa_private = rsa_private;
    }

    public int getIs_update() {
        return is_update;
    }

    /**
     * Any int is accepted, not only the 1 noted on the field.
     */
    public void setIs_update(int is_update) {
        this.is_update = is_update;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public int getRose_number() {
        return rose_number;
    }

    public void setRose_number(int rose_number) {
        this.rose_number = rose_number;
    }

    public String getAge() {
        return age;
    }

    /**
     * The string is stored unchanged, and nothing checks it against the yyyy-MM-dd form noted on
     * the field.
     */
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

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public int getVideo_auth() {
        return video_auth;
    }

    public void setVideo_auth(int video_auth) {
        this.video_auth = video_auth;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPost_counts() {
        return post_counts;
    }

    public void setPost_counts(String post_counts) {
        this.post_counts = post_counts;
    }

    public String getReply_counts() {
        return reply_counts;
    }

    public void setReply_counts(String reply_counts) {
        this.reply_counts = reply_counts;
    }
}
