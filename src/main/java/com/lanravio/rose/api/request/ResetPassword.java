/*
 * Request body for resetting a password with a phone number, a validation code and a new password;
 * it has the same fields as FindPasswordRequest, in another order.
 */
package com.lanravio.rose.api.request;

public class ResetPassword extends RequestBody{
    private String phone_number;
    private String new_pass;
    private String valid_code;
    public String getPhone_number() {
        return phone_number;
    }
    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }
    public String getNew_pass() {
        return new_pass;
    }
    public void setNew_pass(String new_pass) {
        this.new_pass = new_pass;
    }
    public String getValid_code() {
        return valid_code;
    }
    public void setValid_code(String valid_code) {
        this.valid_code = valid_code;
    }
}
