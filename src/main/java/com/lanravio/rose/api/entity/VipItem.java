/*
 * Serializable entry with vip_number, two prices, a description and is_valid. Two getters
 * substitute defaults, and equality depends on vip_number alone.
 */
package com.lanravio.rose.api.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class VipItem implements Serializable{

    private int vip_number;
    private int price;
    private int old_price;
    private String desc_content;
    private int is_valid;

    public int getVip_number() {
        return vip_number;
    }

    public void setVip_number(int vip_number) {
        this.vip_number = vip_number;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * 未设置原价时返回现价
     */
    public int getOld_price() {
        // Treats 0 as not set: with old_price 0 and price 30 this returns 30, and with old_price
        // 50 it returns 50.
        return old_price != 0 ? old_price : price;
    }

    public void setOld_price(int old_price) {
        this.old_price = old_price;
    }

    public String getDesc_content() {
        // TextUtils.isEmpty is true for both null and an empty string, so either one returns the
        // fixed payment-amount label.
        return TextUtils.isEmpty(desc_content) ? "实付金额" : desc_content;
    }

    public void setDesc_content(String desc_content) {
        this.desc_content = desc_content;
    }

    public int getIs_valid() {
        return is_valid;
    }

    public void setIs_valid(int is_valid) {
        this.is_valid = is_valid;
    }

    /**
     * Only vip_number is compared, so two items with the same number but different prices are
     * equal. hashCode returns vip_number to stay consistent with this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VipItem vipItem = (VipItem) o;

        return vip_number == vipItem.vip_number;

    }

    @Override
    public int hashCode() {
        return vip_number;
    }
}
