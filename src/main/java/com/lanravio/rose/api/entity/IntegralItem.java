/*
 * Plain data holder for one entry with an id, icon, name, remarks, a download URL, a rose_number
 * and conditions, exposed through getters and setters with no other logic.
 */
package com.lanravio.rose.api.entity;

public class IntegralItem {

    private String object_id;
    private String object_icon;
    private String object_name;
    private String remarks;
    private String download_url;
    /**
     * rose_number is held as a String, unlike the int field of the same name in RoseItem. Any
     * arithmetic or comparison needs the caller to parse it first and to cope with a null or
     * non-numeric value.
     */
    private String rose_number;
    private String conditions;

    public String getObject_id() {
        return object_id;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public String getObject_icon() {
        return object_icon;
    }

    public void setObject_icon(String object_icon) {
        this.object_icon = object_icon;
    }

    public String getObject_name() {
        return object_name;
    }

    public void setObject_name(String object_name) {
        this.object_name = object_name;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getRose_number() {
        return rose_number;
    }

    public void setRose_number(String rose_number) {
        this.rose_number = rose_number;
    }

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }
}
