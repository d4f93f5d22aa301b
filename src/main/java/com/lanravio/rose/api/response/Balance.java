/*
 * Response body that carries an account balance and a frozen amount as two float fields. Because
 * it implements ResponseBody, it can serve as the data type of a Response.
 */
package com.lanravio.rose.api.response;

public class Balance implements ResponseBody{
    /**
     * 账户余额
     */
    private float balance;
    /**
     * 提现冻结金额
     */
    private float blocked_money;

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
