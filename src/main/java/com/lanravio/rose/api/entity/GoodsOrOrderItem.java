/*
 * Holds one goods entry together with order data and passes it between Android components as a
 * Parcelable. The order data is the order id, review flag, delivery contact and address, and order
 * status. writeToParcel and CREATOR.createFromParcel must handle the eighteen fields in the same
 * order and types. getItemsTypeString and getStatusString turn the items_type and status codes
 * into display labels. convertToGoodsItem goes the opposite way from GoodsItem.covertToGoodsOrder
 * and rebuilds a GoodsItem from the goods-side fields.
 */
package com.lanravio.rose.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class GoodsOrOrderItem implements Parcelable {

    private int is_vip;
    private int video_auth;
    private String order_id;
    /**
     * is_review is kept and parcelled as a plain int; no method here reads it as a flag.
     */
    private int is_review;
    private String items_id;
    private float items_price;
    private String items_icon;
    private String user_id;
    private String remark;
    private String nick_name;
    private String user_img;
    private String add_time;
    private int items_type;
    /**
     * 收货人
     */
    private String linkman;
    /**
     * 收货电话
     */
    private String phone_number;
    /**
     * 收货区域
     */
    private String area;
    /**
     * 收货地址
     */
    private String address;

    /**
     * Order status code that getStatusString maps to labels. A new instance starts at 0, the first
     * case there.
     */
    private int status;

    /**
     * createFromParcel and GoodsItem.covertToGoodsOrder both start from this no-argument
     * constructor and then fill fields through setters.
     */
    public GoodsOrOrderItem() {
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

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public float getItems_price() {
        return items_price;
    }

    public void setItems_price(float items_price) {
        this.items_price = items_price;
    }

    public String getItems_id() {
        return items_id;
    }

    public void setItems_id(String items_id) {
        this.items_id = items_id;
    }

    public String getItems_icon() {
        return items_icon;
    }

    public void setItems_icon(String items_icon) {
        this.items_icon = items_icon;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public int getIs_review() {
        return is_review;
    }

    public void setIs_review(int is_review) {
        this.is_review = is_review;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the reads in createFromParcel one for one: three ints, the float price,
        // twelve strings, then is_vip and video_auth. A field added to only one side shifts every
        // later value into the wrong field.
        dest.writeInt(status);
        dest.writeInt(items_type);
        dest.writeInt(is_review);
        dest.writeFloat(items_price);
        dest.writeString(items_id);
        dest.writeString(items_icon);
        dest.writeString(remark);
        dest.writeString(user_id);
        dest.writeString(nick_name);
        dest.writeString(user_img);
        dest.writeString(order_id);
        dest.writeString(add_time);
        dest.writeString(linkman);
        dest.writeString(phone_number);
        dest.writeString(area);
        dest.writeString(address);
        dest.writeInt(is_vip);
        dest.writeInt(video_auth);


    }

    public int getItems_type() {
        return items_type;
    }

    public void setItems_type(int items_type) {
        this.items_type = items_type;
    }

    /**
     * Maps items_type 0 to 4 to the labels under review, review failed, taken down, sold out and
     * on sale. Any other value leaves the empty string. These codes agree with GoodsItem, where 2
     * is taken down and 3 is sold out.
     */
    public String getItemsTypeString() {
        String statusString = "";
        switch (items_type) {
            case 0:
                statusString = "审核中";
                break;
            case 1:
                statusString = "审核失败";
                break;
            case 2:
                statusString = "已下架";
                break;
            case 3:
                statusString = "已售完";
                break;
            case 4:
                statusString = "已上架";
                break;

        }
        return statusString;
    }

    /**
     * Maps status 0 to 4 to awaiting payment, awaiting shipment, shipped, received and returned.
     * Cases 5 and 6 share the closed label, and any other value gives an empty string. For
     * example, status 6 returns the closed label and status 9 returns "".
     */
    public String getStatusString() {
        String statusString = "";
        switch (status) {
            case 0:
                statusString = "等待支付";
                break;
            case 1:
                statusString = "待发货";
                break;
            case 2:
                statusString = "已发货";
                break;
            case 3:
                statusString = "已收货";
                break;
            case 4:
                statusString = "已退货";
                break;
            case 5:
            case 6:
                statusString = "已关闭";
                break;

        }
        return statusString;
    }

    public static final Creator<GoodsOrOrderItem> CREATOR = new Creator<GoodsOrOrderItem>() {
        public GoodsOrOrderItem[] newArray(int size) {
            return new GoodsOrOrderItem[size];
        }

        // Reads the values back in the order writeToParcel wrote them, starting with status,
        // items_type and is_review.
        public GoodsOrOrderItem createFromParcel(Parcel source) {
            GoodsOrOrderItem mGoodsOrderItem = new GoodsOrOrderItem();
            mGoodsOrderItem.setStatus(source.readInt());
            mGoodsOrderItem.setItems_type(source.readInt());
            mGoodsOrderItem.setIs_review(source.readInt());
            mGoodsOrderItem.setItems_price(source.readFloat());
            mGoodsOrderItem.setItems_id(source.readString());
            mGoodsOrderItem.setItems_icon(source.readString());
            mGoodsOrderItem.setRemark(source.readString());
            mGoodsOrderItem.setUser_id(source.readString());
            mGoodsOrderItem.setNick_name(source.readString());
            mGoodsOrderItem.setUser_img(source.readString());
            mGoodsOrderItem.setOrder_id(source.readString());
            mGoodsOrderItem.setAdd_time(source.readString());
            mGoodsOrderItem.setLinkman(source.readString());
            mGoodsOrderItem.setPhone_number(source.readString());
            mGoodsOrderItem.setArea(source.readString());
            mGoodsOrderItem.setAddress(source.readString());
            mGoodsOrderItem.setIs_vip(source.readInt());
            mGoodsOrderItem.setVideo_auth(source.readInt());



            return mGoodsOrderItem;
        }
    };

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    /**
     * Copies eleven goods-side fields, including add_time and items_type, into a new GoodsItem.
     * The order-only fields (order_id, is_review, status, contact and address) are dropped. The
     * GoodsItem gender, voice, picture and look_count fields stay at their defaults.
     */
    public GoodsItem convertToGoodsItem() {
        GoodsItem mGoodsItem = new GoodsItem();
        mGoodsItem.setAdd_time(this.add_time);
        mGoodsItem.setItems_icon(this.items_icon);
        mGoodsItem.setItems_id(this.items_id);
        mGoodsItem.setItems_price(this.items_price);
        mGoodsItem.setItems_type(this.items_type);
        mGoodsItem.setNick_name(this.nick_name);
        mGoodsItem.setRemark(this.remark);
        mGoodsItem.setUser_id(this.user_id);
        mGoodsItem.setUser_img(this.user_img);
        mGoodsItem.setIs_vip(this.is_vip);
        mGoodsItem.setVideo_auth(this.video_auth);
        return mGoodsItem;
    }
}
