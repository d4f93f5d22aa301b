/*
 * Data holder for one trading history entry: a direction code, an amount, a time string and a
 * remark.
 */
package com.lanravio.rose.api.entity;

/**
 * One trading record; t_type 0 is money paid out, anything else money received.
 */
public class TradingDetailItem {
    private int t_type;
    /**
     * A float, so amounts such as 0.1 are held as binary approximations; format them before
     * showing.
     */
    private float money;
    /**
     * Kept as the text received, not parsed into a date.
     */
    private String add_time;
    private String remark;

    public int getT_type() {
        return t_type;
    }

    public void setT_type(int t_type) {
        this.t_type = t_type;
    }

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
