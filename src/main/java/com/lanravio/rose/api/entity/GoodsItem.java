/*
 * Holds one goods listing with its seller's profile fields and lets Android pass it between
 * components as a Parcelable. A Parcel keeps no field names, so writeToParcel and
 * CREATOR.createFromParcel must walk the seventeen fields in the same order and with the same
 * types. covertToGoodsOrder builds a GoodsOrOrderItem from a subset of the fields. isSoldOut,
 * isTookDown and isVideoAuthed interpret the integer codes items_type and video_auth.
 */
package com.lanravio.rose.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravio.rose.User;
import com.lanravio.rose.api.response.ResponseBody;

public class GoodsItem implements ResponseBody, Parcelable {

    private int is_vip;
    private int video_auth;
    private String items_id;
    private String user_id;
    private String nick_name;
    private String user_img;
    /**
     * items_price is a float and is written and read with writeFloat/readFloat; changing its type
     * means changing both sides of the parcel code.
     */
    private float items_price;
    private String add_time;
    private int gender;
    private String remark;
    private String voice_url;
    private int voice_length;
    /**
     * isSoldOut reads this status code as 3 and isTookDown reads it as 2; any other value makes
     * both return false.
     */
    private int items_type;
    private String p_b_url;
    private String p_s_url;
    private String items_icon;

    private int look_count;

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

    public String getItems_id() {
        return items_id;
    }

    public void setItems_id(String items_id) {
        this.items_id = items_id;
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

    public float getItems_price() {
        return items_price;
    }

    public void setItems_price(float items_price) {
        this.items_price = items_price;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getVoice_url() {
        return voice_url;
    }

    public void setVoice_url(String voice_url) {
        this.voice_url = voice_url;
    }

    public int getVoice_length() {
        return voice_length;
    }

    public void setVoice_length(int voice_length) {
        this.voice_length = voice_length;
    }

    public int getItems_type() {
        return items_type;
    }

    public void setItems_type(int items_type) {
        this.items_type = items_type;
    }

    public String getP_b_url() {
        return p_b_url;
    }

    public void setP_b_url(String p_b_url) {
        this.p_b_url = p_b_url;
    }

    public String getP_s_url() {
        return p_s_url;
    }

    public void setP_s_url(String p_s_url) {
        this.p_s_url = p_s_url;
    }

    public String getItems_icon() {
        return items_icon;
    }

    public void setItems_icon(String items_icon) {
        this.items_icon = items_icon;
    }

    public int getLook_count() {
        return look_count;
    }

    public void setLook_count(int look_count) {
        this.look_count = look_count;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads in exactly this order: two ints and the float, seven strings,
        // voice_length, three more strings, then the three trailing ints. A new field needs its
        // write and its matching read at the same position, or every later value lands in the
        // wrong field.
        dest.writeInt(gender);
        dest.writeInt(items_type);
        dest.writeFloat(items_price);
        dest.writeString(items_id);
        dest.writeString(user_id);
        dest.writeString(nick_name);
        dest.writeString(user_img);
        dest.writeString(add_time);
        dest.writeString(remark);
        dest.writeString(voice_url);
        dest.writeInt(voice_length);
        dest.writeString(items_icon);
        dest.writeString(p_b_url);
        dest.writeString(p_s_url);
        dest.writeInt(look_count);
        dest.writeInt(is_vip);
        dest.writeInt(video_auth);

    }

    /**
     * Copies nine fields into a new GoodsOrOrderItem: icon, id, price, seller id, nickname,
     * avatar, remark, is_vip and video_auth. add_time, items_type, gender, look_count and the
     * voice and picture fields are not carried over, so they are absent if the result is turned
     * back with convertToGoodsItem.
     */
    public GoodsOrOrderItem covertToGoodsOrder() {


        GoodsOrOrderItem goodsOrOrderItem = new GoodsOrOrderItem();

        goodsOrOrderItem.setItems_icon(this.getItems_icon());
        goodsOrOrderItem.setItems_id(this.getItems_id());
        goodsOrOrderItem.setItems_price(this.getItems_price());
        goodsOrOrderItem.setNick_name(this.getNick_name());
        goodsOrOrderItem.setRemark(this.getRemark());
        goodsOrOrderItem.setUser_id(this.getUser_id());
        goodsOrOrderItem.setUser_img(this.getUser_img());
        goodsOrOrderItem.setIs_vip(this.getIs_vip());
        goodsOrOrderItem.setVideo_auth(this.getVideo_auth());

        return goodsOrOrderItem;
    }

    /**
     * Rebuilds an instance by reading values in the order writeToParcel wrote them. newArray only
     * allocates an array of nulls for the framework to fill.
     */
    public static final Creator<GoodsItem> CREATOR = new Creator<GoodsItem>() {
        public GoodsItem[] newArray(int size) {
            return new GoodsItem[size];
        }

        public GoodsItem createFromParcel(Parcel source) {
            GoodsItem mGoodsItem = new GoodsItem();
            mGoodsItem.setGender(source.readInt());
            mGoodsItem.setItems_type(source.readInt());
            mGoodsItem.setItems_price(source.readFloat());
            mGoodsItem.setItems_id(source.readString());
            mGoodsItem.setUser_id(source.readString());
            mGoodsItem.setNick_name(source.readString());
            mGoodsItem.setUser_img(source.readString());
            mGoodsItem.setAdd_time(source.readString());
            mGoodsItem.setRemark(source.readString());
            mGoodsItem.setVoice_url(source.readString());
            mGoodsItem.setVoice_length(source.readInt());
            mGoodsItem.setItems_icon(source.readString());
            mGoodsItem.setP_b_url(source.readString());
            mGoodsItem.setP_s_url(source.readString());
            mGoodsItem.setLook_count(source.readInt());
            mGoodsItem.setIs_vip(source.readInt());
            mGoodsItem.setVideo_auth(source.readInt());
            return mGoodsItem;
        }
    };

    /**
     * 是否已售完
     * @return true 或者 false
     */
    public boolean isSoldOut() {
        // Sold out means items_type is 3. A fresh instance has items_type 0, so it reads as
        // neither sold out nor taken down.
        return items_type == 3;
    }

    /**
     * 是否已下架
     * @return true 或者 false
     */
    public boolean isTookDown() {
        return items_type == 2;
    }

    /**
     * 是否视频认证
     */
    public boolean isVideoAuthed(){
        // Compares video_auth with User.AUTHED; any other value counts as not authenticated.
        return video_auth == User.AUTHED;
    }
}
