/*
 * Request body for buying roses, holding a payment channel code and a rose count.
 */
package com.lanravio.rose.api.request;

public class BuyRoseRequest extends RequestBody{
    /**
     * String codes for three_type, whereas BuyVipRequest keeps the same codes as ints.
     */
    public static final String PAY_BY_ZFB = "0";
    public static final String PAY_BY_WX = "1";
    private String three_type;
    private int rose_number;
    public String getThree_type() {
        return three_type;
    }
    public void setThree_type(String three_type) {
        this.three_type = three_type;
    }
    public int getRose_number() {
        return rose_number;
    }
    public void setRose_number(int rose_number) {
        this.rose_number = rose_number;
    }

}
