/*
 * Holds one post as seventeen plain fields, each with a getter and setter. Strings hold the text,
 * ids, image fields, time and counts, and ints hold the three flags and the picture count. Unlike
 * GDChannel it does not implement Serializable.
 */
package com.lanravio.rose.db.greendao;

public class GDPost {

    /**
     * post_id is the only field set by the one-argument constructor.
     */
    protected String post_id;
    protected String post_title;  // 帖子标题。
    protected String post_content;   // 帖子内容。
    /**
     * When the object is built with either short constructor, the int fields stay 0, which for
     * these flags means not set.
     */
    protected int post_top;  // 置顶帖。0 否，1 是。
    protected int post_essence; // 精华帖。0否，1是。
    protected int post_hot; // 热帖。0否，1是。
    protected int post_pic;  // 存放帖子内容的图片数量
    protected String post_img_b;
    protected String post_img_s;
    protected String user_id;    // 发帖人id
    protected String nick_name;  // 昵称。
    protected String user_img;   // 头像。
    protected String bb_years;   // 宝宝年龄。
    protected String post_time;
    protected String area;   // 地区。
    /**
     * Kept as text, while post_pic, also a count, is an int.
     */
    protected String reply_counts;   // 回复数。
    protected String share_url;  // 服务端生成chann内容html页面。


    /**
     * Leaves every String null and every int 0.
     */
    public GDPost() {
    }

    public GDPost(String post_id) {
        this.post_id = post_id;
    }

    /**
     * Takes all seventeen values in field order; java.lang.String for user_id is the same type as
     * String. The ints are copied as given, with no check that the flags are 0 or 1.
     */
    public GDPost(String post_id, String post_title, String post_content, int post_top, int post_essence, int post_hot, int post_pic, String post_img_b, String post_img_s, java.lang.String user_id, String nick_name, String user_img, String bb_years, String post_time, String area, String reply_counts, String share_url) {
        this.post_id = post_id;
        this.post_title = post_title;
        this.post_content = post_content;
        this.post_top = post_top;
        this.post_essence = post_essence;
        this.post_hot = post_hot;
        this.post_pic = post_pic;
        this.post_img_b = post_img_b;
        this.post_img_s = post_img_s;
        this.user_id = user_id;
        this.nick_name = nick_name;
        this.user_img = user_img;
        this.bb_years = bb_years;
        this.post_time = post_time;
        this.area = area;
        this.reply_counts = reply_counts;
        this.share_url = share_url;
    }


    /**
     * Null unless set by a constructor or setPost_id.
     */
    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getPost_title() {
        return post_title;
    }

    public void setPost_title(String post_title) {
        this.post_title = post_title;
    }

    public String getPost_content() {
        return post_content;
    }

    public void setPost_content(String post_content) {
        this.post_content = post_content;
    }

    /**
     * Returns the raw int; no conversion to boolean is done.
     */
    public int getPost_top() {
        return post_top;
    }

    public void setPost_top(int post_top) {
        this.post_top = post_top;
    }

    public int getPost_essence() {
        return post_essence;
    }

    public void setPost_essence(int post_essence) {
        this.post_essence = post_essence;
    }

    public int getPost_hot() {
        return post_hot;
    }

    public void setPost_hot(int post_hot) {
        this.post_hot = post_hot;
    }

    public int getPost_pic() {
        return post_pic;
    }

    /**
     * Any int is accepted, including negatives; nothing ties it to the image fields.
     */
    public void setPost_pic(int post_pic) {
        this.post_pic = post_pic;
    }

    public String getPost_img_b() {
        return post_img_b;
    }

    public void setPost_img_b(String post_img_b) {
        this.post_img_b = post_img_b;
    }

    public String getPost_img_s() {
        return post_img_s;
    }

    public void setPost_img_s(String post_img_s) {
        this.post_img_s = post_img_s;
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

    public String getUser_img() {
        return user_img;
    }

    public void setUser_img(String user_img) {
        this.user_img = user_img;
    }

    public String getBb_years() {
        return bb_years;
    }

    public void setBb_years(String bb_years) {
        this.bb_years = bb_years;
    }

    public String getPost_time() {
        return post_time;
    }

    public void setPost_time(String post_time) {
        this.post_time = post_time;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getReply_counts() {
        return reply_counts;
    }

    /**
     * Stored as given, with no numeric check.
     */
    public void setReply_counts(String reply_counts) {
        this.reply_counts = reply_counts;
    }

    public String getShare_url() {
        return share_url;
    }

    /**
     * Stored as given, with no URL check.
     */
    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }


}
