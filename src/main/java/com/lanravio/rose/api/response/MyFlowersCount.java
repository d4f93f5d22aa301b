/*
 * Response body of three separate int counts. rose_number is stored as received and is not
 * computed from s_rose and r_rose anywhere in this class, so the three values are only as
 * consistent as the values that were set.
 */
package com.lanravio.rose.api.response;

public class MyFlowersCount implements ResponseBody {
    /**
     * 系统(鲜花)
     */
    private int s_rose;
    /**
     * 收到(鲜花)
     */
    private int r_rose;
    /**
     * 鲜花
     */
    private int rose_number;

    public int getS_rose() {
        return s_rose;
    }

    public void setS_rose(int s_rose) {
        this.s_rose = s_rose;
    }

    public int getR_rose() {
        return r_rose;
    }

    public void setR_rose(int r_rose) {
        this.r_rose = r_rose;
    }

    public int getRose_number() {
        return rose_number;
    }

    public void setRose_number(int rose_number) {
        this.rose_number = rose_number;
    }
}
