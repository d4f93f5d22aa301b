package com.lanravio.rose.api.request;

/**
 * Body asking an SMS code for phone_number; type tells what the code is for (6 = withdrawal).
 */
public class VerificationCodeRequest extends RequestBody {
    private String phone_number;
    private int type;

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
