/*
 * Response body for a single forum post, and also Parcelable so a Post can be passed between
 * Android components. writeToParcel flattens all 22 fields in a fixed order: 3 strings, then 9
 * ints, then 10 strings. CREATOR.createFromParcel rebuilds a new Post by reading them back in
 * exactly that order through the setters, so the two methods must always change together. The int
 * flag fields are read by isTop, isEssence, isHot and hasPictures, each of which treats only the
 * value 1 as true.
 */
package com.lanravio.rose.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields are protected rather than private, so subclasses can read and write them directly as well
 * as through the accessors.
 */
public class Post implements ResponseBody, Parcelable {
    /**
     * 帖子id
     */
    protected String post_id;
    /**
     * 标题
     */
    protected String post_title;
    /**
     * 帖子内容
     */
    protected String post_content;
    /**
     * 0: 普通; 1: 置顶帖子
     */
    protected int post_top;
    /**
     * 0: 普通; 1: 帖子精华
     */
    protected int post_essence;
    /**
     * 0: 普通; 1: 帖子热点
     */
    protected int post_hot;
    /**
     * 0：无图片; 1: 有图片
     */
    protected int post_pic;
    /**
     * 是否VIP, 1：VIP；0：非
     */
    protected int is_vip;
    /**
     * 是否主播, 1：是；0: 否
     */
    protected int video_auth;
    /**
     * 鲜花数量
     */
    protected int rose_number;
    /**
     * 送出的鲜花数
     */
    protected int sender_counts;
    /**
     * 性别，0: 女；1: 男
     */
    protected int gender;
    /**
     * 帖子大图
     */
    protected String post_img_b;
    /**
     * 帖子缩略图
     */
    protected String post_img_s;
    /**
     * 用户id
     */
    protected String user_id;
    /**
     * 用户呢称
     */
    protected String nick_name;
    /**
     * 用户头像
     */
    protected String user_img;
    /**
     * 宝贝年龄: xx.xx 岁
     */
    protected String bb_years;
    /**
     * 帖子时间
     */
    protected String post_time;
    /**
     * 主播地区
     */
    protected String area;
    /**
     * 帖子回复数
     */
    protected String reply_counts;
    /**
     * 帖子分享链接
     */
    protected String share_url;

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

    /**
     * reply_counts is held as a String, unlike the int counters such as rose_number, so callers
     * must parse it before doing any arithmetic.
     */
    public String getReply_counts() {
        return reply_counts;
    }

    public void setReply_counts(String reply_counts) {
        this.reply_counts = reply_counts;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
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

    public int getRose_number() {
        return rose_number;
    }

    public void setRose_number(int rose_number) {
        this.rose_number = rose_number;
    }

    public int getSender_counts() {
        return sender_counts;
    }

    public void setSender_counts(int sender_counts) {
        this.sender_counts = sender_counts;
    }

    /**
     * The setter accepts any int without checking it; values other than the two documented codes
     * pass through unchanged and are parcelled as they are.
     */
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Static accessor that returns the same shared CREATOR instance declared below; it does not
     * create a new one.
     */
    public static Creator<Post> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings and ints are written, with no file descriptors or other
        // special objects that Android must be told about.
        return 0;
    }

    public boolean isTop() {
        // Only exactly 1 counts as pinned; for example, post_top of 0, 2 or -1 all yield false.
        return post_top == 1;
    }

    public boolean isEssence() {
        // Same rule as isTop: any value other than 1, including an unset 0, reads as not essence.
        return post_essence == 1;
    }

    public boolean isHot() {
        // Any value other than 1 reads as not hot.
        return post_hot == 1;
    }

    public boolean hasPictures() {
        // True only when post_pic is exactly 1; callers can check this before using post_img_b or
        // post_img_s.
        return post_pic == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel format. It is 3 strings, then 9 ints, then 10 strings, and
        // createFromParcel must read the same sequence. Inserting, removing or reordering a write
        // here without the same change there shifts every later read onto the wrong field. The
        // flags argument is not consulted.
        dest.writeString(post_id);
        dest.writeString(post_title);
        dest.writeString(post_content);
        // The nine int fields start here, in the same order as the readInt calls below, from
        // post_top through gender.
        dest.writeInt(post_top);
        dest.writeInt(post_essence);
        dest.writeInt(post_hot);
        dest.writeInt(post_pic);
        dest.writeInt(is_vip);
        dest.writeInt(video_auth);
        dest.writeInt(rose_number);
        dest.writeInt(sender_counts);
        dest.writeInt(gender);
        // The ten trailing string fields follow the ints, from post_img_b through share_url.
        dest.writeString(post_img_b);
        dest.writeString(post_img_s);
        dest.writeString(user_id);
        dest.writeString(nick_name);
        dest.writeString(user_img);
        dest.writeString(bb_years);
        dest.writeString(post_time);
        dest.writeString(area);
        dest.writeString(reply_counts);
        dest.writeString(share_url);
    }

    /**
     * Android locates this by its exact name, as a public static final field called CREATOR, when
     * it unparcels a Post; renaming it breaks unparcelling.
     */
    public static final Creator<Post> CREATOR = new Creator<Post>(){

        @Override
        public Post[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null; no Post objects are
            // created here.
            return new Post[size];
        }

        @Override
        public Post createFromParcel(Parcel source) {
            // Builds the object with the implicit no-arg constructor and then fills it through the
            // setters, so any field not read below keeps its Java default.
            Post post = new Post();
            // The reads mirror writeToParcel one for one: 3 readString calls, then 9 readInt
            // calls, then 10 readString calls.
            post.setPost_id(source.readString());
            post.setPost_title(source.readString());
            post.setPost_content(source.readString());
            // The int reads begin here; each readInt must line up with the matching writeInt
            // above, or every later value lands in the wrong field.
            post.setPost_top(source.readInt());
            post.setPost_essence(source.readInt());
            post.setPost_hot(source.readInt());
            post.setPost_pic(source.readInt());
            post.setIs_vip(source.readInt());
            post.setVideo_auth(source.readInt());
            post.setRose_number(source.readInt());
            post.setSender_counts(source.readInt());
            post.setGender(source.readInt());
            // The trailing strings are read last, ending with share_url, which was also the last
            // value written.
            post.setPost_img_b(source.readString());
            post.setPost_img_s(source.readString());
            post.setUser_id(source.readString());
            post.setNick_name(source.readString());
            post.setUser_img(source.readString());
            post.setBb_years(source.readString());
            post.setPost_time(source.readString());
            post.setArea(source.readString());
            post.setReply_counts(source.readString());
            post.setShare_url(source.readString());
            // The parcel position now sits just past the 22 values this Post wrote.
            return post;
        }
    };
}
