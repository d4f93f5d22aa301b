/*
 * Response body returned after paying from the balance. It carries the order id as a String and
 * the two float money fields as they stand after payment.
 */
package com.lanravio.rose.api.response;

public class PayByBalanceResponse implements ResponseBody {
    /**
     * 支付订单id
     */
    private String order_id;
    /**
     * 支付后余额
     */
    private float balance;
    /**
     * 提现冻结金额
     */
    private float blocked_money;

    /**
     * order_id is kept as a String, so no numeric parsing happens here.
     */
    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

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
}
