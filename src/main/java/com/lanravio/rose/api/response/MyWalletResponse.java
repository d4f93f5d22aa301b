/*
 * Wallet response body combining the money fields of Balance with a count and a float valuation.
 * It is a separate class rather than a subclass of Balance, so code written for a Balance cannot
 * accept it. rose_valuation is stored as set; no method here derives it from rose_number.
 */
package com.lanravio.rose.api.response;

public class MyWalletResponse implements ResponseBody{
    /**
     * 账户余额
     */
    private float balance;
    /**
     * 提现冻结金额
     */
    private float blocked_money;
    /**
     * 鲜花
     */
    private int rose_number;
    /**
     * 鲜花估值
     */
    private float rose_valuation;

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

    public int getRose_number() {
        return rose_number;
    }

    public void setRose_number(int rose_number) {
        this.rose_number = rose_number;
    }

    public float getRose_valuation() {
        return rose_valuation;
    }

    public void setRose_valuation(float rose_valuation) {
        this.rose_valuation = rose_valuation;
    }
}
