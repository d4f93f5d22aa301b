package com.lanravio.rose.db.greendao;

/**
 * One row of the USER_ADDRESS table, a delivery address cached for a user. The key userId_id is
 * the user id followed by the address id.
 */
public class GDUserAddress {

    private String userId_id; // 用户id+地址id
    private String userId;    // 用户id
    private String id;        // 地址id
    private String linkman;   // 收货人
    private String phone_number; // 收货人电话
    private String area;      // 省市区
    private String address;   // 详细地址

    public GDUserAddress() {
    }

    /**
     * Argument order matches the column order.
     */
    public GDUserAddress(String userId_id, String userId, String id, String linkman, String phone_number, String area, String address) {
        this.userId_id = userId_id;
        this.userId = userId;
        this.id = id;
        this.linkman = linkman;
        this.phone_number = phone_number;
        this.area = area;
        this.address = address;
    }

    public String getUserId_id() {
        return userId_id;
    }

    public void setUserId_id(String userId_id) {
        this.userId_id = userId_id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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
}
