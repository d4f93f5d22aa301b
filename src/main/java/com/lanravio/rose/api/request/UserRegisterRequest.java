/*
 * Request body for registering an account with a registration number, a validation code, a
 * registration type and a password.
 */
package com.lanravio.rose.api.request;

public class UserRegisterRequest extends RequestBody{
    private String reg_num;
    private String valid_code;
    /**
     * An int, so it reads 0 when never set; ThridPartLogin carries the same reg_num and reg_type
     * fields.
     */
    private int reg_type;
    private String password;

    public int getReg_type() {
        return reg_type;
    }

    public void setReg_type(int reg_type) {
        this.reg_type = reg_type;
    }

    public String getReg_num() {
        return reg_num;
    }

    public void setReg_num(String reg_num) {
        this.reg_num = reg_num;
    }

    public String getValid_code() {
        return valid_code;
    }

    public void setValid_code(String valid_code) {
        this.valid_code = valid_code;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }


}
