/*
 * Request body for buying VIP, holding vip_number and an int payment channel code.
 */
package com.lanravio.rose.api.request;

public class BuyVipRequest extends RequestBody{
    /**
     * Int codes for three_type; the values match the string codes in BuyRoseRequest.
     */
    public static final int PAY_BY_WEIXIN = 1;
    public static final int PAY_BY_ZFB = 0;
    private int vip_number;
    private int three_type;
    public int getVip_number() {
        return vip_number;
    }
    public void setVip_number(int vip_number) {
        this.vip_number = vip_number;
    }
    public int getThree_type() {
        return three_type;
    }
    public void setThree_type(int three_type) {
        this.three_type = three_type;
    }


}
