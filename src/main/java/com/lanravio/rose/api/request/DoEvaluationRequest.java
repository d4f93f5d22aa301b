/*
 * Request body evaluating an order. It carries the order and item ids, the reviewer's id and
 * nickname, a review type code, an anonymity flag and the review text.
 */
package com.lanravio.rose.api.request;

/**
 * Body evaluating order_id; review_type and is_anonymous are ints.
 */
public class DoEvaluationRequest extends RequestBody {
    private String order_id;
    private String items_id;
    private String nick_name;
    private String user_id;
    /**
     * Always written, so leaving it unset sends 0.
     */
    private int review_type;
    /**
     * Sent as a JSON number rather than a boolean. If it is never set, it goes out as 0.
     */
    private int is_anonymous;
    /**
     * Null text is left out of the body by the default Gson settings rather than sent as an empty
     * string.
     */
    private String review_content;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getItems_id() {
        return items_id;
    }

    public void setItems_id(String items_id) {
        this.items_id = items_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getReview_type() {
        return review_type;
    }

    public void setReview_type(int review_type) {
        this.review_type = review_type;
    }

    public int getIs_anonymous() {
        return is_anonymous;
    }

    public void setIs_anonymous(int is_anonymous) {
        this.is_anonymous = is_anonymous;
    }

    public String getReview_content() {
        return review_content;
    }

    public void setReview_content(String review_content) {
        this.review_content = review_content;
    }
}
