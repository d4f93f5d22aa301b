/*
 * Holds one review entry as plain fields with getters and setters. Its only logic turns the
 * numeric review_type into a display label.
 */
package com.lanravio.rose.api.entity;

public class EvaluationItem {

    private String add_time;
    private String nick_name;
    private String items_icon;
    private String remark;
    private String review_content;
    /**
     * review_type is 0 on a fresh instance, so an entry whose type was never set reads as a
     * positive review.
     */
    private int review_type;

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getItems_icon() {
        return items_icon;
    }

    public void setItems_icon(String items_icon) {
        this.items_icon = items_icon;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getReview_type() {
        return review_type;
    }

    public void setReview_type(int review_type) {
        this.review_type = review_type;
    }

    public String getReview_content() {
        return review_content;
    }

    public void setReview_content(String review_content) {
        this.review_content = review_content;
    }

    /**
     * Only review_type 0 gives the positive label; every other value gives the negative label, so
     * a type of 1 and a type of 7 both read as negative.
     */
    public String getReviewTypeString() {
        return review_type == 0 ? "好评" : "差评";
    }
}
