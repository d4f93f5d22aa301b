/*
 * Request body for the address calls. Which action happens depends on which fields are set, not on
 * a separate type code.
 */
package com.lanravio.rose.api.request;

/**
 * Body adding an address (no id), changing one (id and fields) or deleting one (id only).
 */
public class AddOrChangeAddressRequest extends RequestBody {
    /**
     * Left null when adding. The default Gson settings do not write null fields, so the body then
     * has no id key at all.
     */
    private String id;
    private String address;
    private String area;
    private String linkman;
    /**
     * Kept as a string, so leading zeros and a plus sign survive.
     */
    private String phone_number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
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
}
