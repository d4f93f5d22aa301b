/*
 * Request body for withdrawing cash: an ali_account, the amount, a validation code and true_name.
 */
package com.lanravio.rose.api.request;

public class WithdrawCash extends RequestBody{
    private String ali_account;
    /**
     * The amount is a String, so its number format, such as the decimal places, is left to the
     * caller.
     */
    private String money;
    private String valid_code;
    private String true_name;
    public String getAli_account() {
        return ali_account;
    }
    public void setAli_account(String ali_account) {
        this.ali_account = ali_account;
    }
    public String getMoney() {
        return money;
    }
    public void setMoney(String money) {
        this.money = money;
    }
    public String getValid_code() {
        return valid_code;
    }
    public void setValid_code(String valid_code) {
        this.valid_code = valid_code;
    }
    public String getTrue_name() {
        return true_name;
    }
    public void setTrue_name(String true_name) {
        this.true_name = true_name;
    }


}
