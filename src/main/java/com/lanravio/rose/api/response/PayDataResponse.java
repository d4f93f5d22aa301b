/*
 * Reply body shared by the payment calls: account balance, frozen amount, order number, rose count
 * and the payment string.
 */
package com.lanravio.rose.api.response;

/**
 * Reply of the pay and buy-rose calls; pay_info is the Alipay order string of a third-party
 * payment.
 */
public class PayDataResponse implements ResponseBody {
    /**
     * 账户余额
     */
    private float balance;
    /**
     * 提现冻结金额
     */
    private float blocked_money;
    /**
     * 订单号, null或"0"为未下单
     */
    private String order_id;
    /**
     * An int, so a missing key reads as 0.
     */
    private int rose_number;
    /**
     * 支付宝订单信息
     */
    private String pay_info;

    /**
     * Float money values are binary approximations; format them before showing.
     */
    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public float getBlocked_money() {
        return blocked_money;
    }

    public void setBlocked_money(float blocked_money) {
        this.blocked_money = blocked_money;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public int getRose_number() {
        return rose_number;
    }

    public void setRose_number(int rose_number) {
        this.rose_number = rose_number;
    }

    /**
     * The accessor name differs from the field. The serializer uses the field name, so the JSON
     * key stays pay_info.
     */
    public String getPayInfo() {
        return pay_info;
    }

    public void setPayInfo(String pay_info) {
        this.pay_info = pay_info;
    }
}
