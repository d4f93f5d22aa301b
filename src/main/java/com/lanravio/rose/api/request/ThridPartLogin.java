/*
 * Request body for a third-party login, carrying reg_num and reg_type plus the profile fields
 * nick_name, baby_gender, bb_birthday and mm_status.
 */
package com.lanravio.rose.api.request;

public class ThridPartLogin extends RequestBody{
    private String nick_name;
    /**
     * baby_gender, mm_status and reg_type are ints, so each reads 0 when never set.
     */
    private int baby_gender;
    /**
     * A String, so its date format is left to the caller.
     */
    private String bb_birthday;
    private int mm_status;
    private String reg_num;
    private int reg_type;
    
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
    public int getMm_status() {
        return mm_status;
    }
    public void setMm_status(int mm_status) {
        this.mm_status = mm_status;
    }
    public String getBb_birthday() {
        return bb_birthday;
    }
    public void setBb_birthday(String bb_birthday) {
        this.bb_birthday = bb_birthday;
    }
    public int getBaby_gender() {
        return baby_gender;
    }
    public void setBaby_gender(int baby_gender) {
        this.baby_gender = baby_gender;
    }
    public String getNick_name() {
        return nick_name;
    }
    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

}
