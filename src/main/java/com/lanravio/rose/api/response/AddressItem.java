/*
 * Carries one delivery address in three forms: the bean filled from replies, a Parcelable passed
 * between screens, and the local GDUserAddress record. The copy constructor and
 * convertToGDUserAddress move the same five fields between the bean and the record. writeToParcel
 * and CREATOR must write and read those fields in one fixed order.
 */
package com.lanravio.rose.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravio.rose.User;
import com.lanravio.rose.db.greendao.GDUserAddress;

/**
 * One delivery address; Parcelable, passed between screens as the extra "address".
 */
public class AddressItem implements Parcelable {
    private String id;
    /**
     * 收货人
     */
    private String linkman;
    private String phone_number;
    /**
     * 省市区
     */
    private String area;
    /**
     * 详细地址
     */
    private String address;

    public AddressItem() {
    }

    /**
     * Copies the record's five address fields. The owning user id stored in the record is not
     * kept, since this bean has no field for it.
     */
    public AddressItem(GDUserAddress address) {
        this.id = address.getId();
        this.linkman = address.getLinkman();
        this.phone_number = address.getPhone_number();
        this.area = address.getArea();
        this.address = address.getAddress();
    }

    /**
     * The local record belongs to the current user; its key is user id + address id, as
     * EditorAddessActivity builds it.
     */
    public GDUserAddress convertToGDUserAddress() {
        // Reads the current user at call time, so the record belongs to whoever is logged in then.
        String userId = User.get().getId();
        // For user u1 and address a7 the key is "u1a7". The same address id under another user
        // gets a different key.
        return new GDUserAddress(userId + id, userId, id, linkman, phone_number, area, address);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads the fields back in this order.
        dest.writeString(id);
        dest.writeString(linkman);
        dest.writeString(phone_number);
        dest.writeString(area);
        dest.writeString(address);
    }

    /**
     * Android looks up this static field named CREATOR when it rebuilds an AddressItem from a
     * Parcel.
     */
    public static final Creator<AddressItem> CREATOR = new Creator<AddressItem>() {

        @Override
        public AddressItem[] newArray(int size) {
            return new AddressItem[size];
        }

        @Override
        public AddressItem createFromParcel(Parcel source) {
            AddressItem item = new AddressItem();
            // The reads must follow the order used in writeToParcel. A Parcel has no field names,
            // so swapping two reads would silently put linkman into phone_number.
            item.setId(source.readString());
            item.setLinkman(source.readString());
            item.setPhone_number(source.readString());
            item.setArea(source.readString());
            item.setAddress(source.readString());
            return item;
        }
    };
}
