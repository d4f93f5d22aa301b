package com.lanravio.rose.api.request;

/**
 * Body completing or editing the profile; only the fields that are set are sent, so one call may
 * carry just the gender or just one text field.
 */
public class ComplateProfileRequest extends RequestBody {
    /**
     * Boxed so that an unset gender (null) is left out of the JSON.
     */
    private Integer gender;
    /**
     * 生日, yyyy-MM-dd
     */
    private String age;
    private String area;
    private String nick_name;
    private String sign;
    private String occupation;

    public Integer getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }
}
