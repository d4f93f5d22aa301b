/*
 * Holds one reply with its poster's profile fields and passes it between Android components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel move the twelve fields in one fixed
 * order, eight strings first and then four ints, so the two methods must change together. Apart
 * from the accessors and the parcel code there is no logic.
 */
package com.lanravio.rose.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PostReplyItem implements Parcelable {

    /**
     * is_vip, gender and video_auth are protected rather than private, so subclasses and classes
     * in this package can reach them without the setters.
     */
    protected int is_vip;
    protected int gender;
    protected int video_auth;
    private String reply_id;
    private String reply_content;
    private String reply_time;
    /**
     * reply_floor is an int while reply_type is a String, and each keeps its type in the parcel
     * through writeInt and writeString.
     */
    private int reply_floor;
    private String reply_img;
    private String user_id;
    private String nick_name;
    private String user_img;
    private String reply_type;

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getReply_id() {
        return reply_id;
    }

    public void setReply_id(String reply_id) {
        this.reply_id = reply_id;
    }

    public String getReply_content() {
        return reply_content;
    }

    public void setReply_content(String reply_content) {
        this.reply_content = reply_content;
    }

    public String getReply_time() {
        return reply_time;
    }

    public void setReply_time(String reply_time) {
        this.reply_time = reply_time;
    }

    public int getReply_floor() {
        return reply_floor;
    }

    public void setReply_floor(int reply_floor) {
        this.reply_floor = reply_floor;
    }

    public String getReply_img() {
        return reply_img;
    }

    public void setReply_img(String reply_img) {
        this.reply_img = reply_img;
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


    public String getReply_type() {
        return reply_type;
    }

    public void setReply_type(String reply_type) {
        this.reply_type = reply_type;
    }

    public int getVideo_auth() {
        return video_auth;
    }

    public void setVideo_auth(int video_auth) {
        this.video_auth = video_auth;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The eight strings go first, then reply_floor, is_vip, video_auth and gender.
        // createFromParcel reads in exactly this sequence, and any mismatch puts values into the
        // wrong fields without an error.
        dest.writeString(reply_id);
        dest.writeString(reply_content);
        dest.writeString(reply_time);
        dest.writeString(reply_img);
        dest.writeString(user_id);
        dest.writeString(nick_name);
        dest.writeString(user_img);
        dest.writeString(reply_type);
        dest.writeInt(reply_floor);
        dest.writeInt(is_vip);
        dest.writeInt(video_auth);
        dest.writeInt(gender);

    }

    public static final Creator<PostReplyItem> CREATOR = new Creator<PostReplyItem>() {
        public PostReplyItem[] newArray(int size) {
            return new PostReplyItem[size];
        }

        // Builds an empty reply and fills it through setters in the write order, so gender,
        // written last, is also read last.
        public PostReplyItem createFromParcel(Parcel source) {
            PostReplyItem postReplyItem = new PostReplyItem();
            postReplyItem.setReply_id(source.readString());
            postReplyItem.setReply_content(source.readString());
            postReplyItem.setReply_time(source.readString());
            postReplyItem.setReply_img(source.readString());
            postReplyItem.setUser_id(source.readString());
            postReplyItem.setNick_name(source.readString());
            postReplyItem.setUser_img(source.readString());
            postReplyItem.setReply_type(source.readString());
            postReplyItem.setReply_floor(source.readInt());
            postReplyItem.setIs_vip(source.readInt());
            postReplyItem.setVideo_auth(source.readInt());
            postReplyItem.setGender(source.readInt());
            return postReplyItem;
        }
    };

}
