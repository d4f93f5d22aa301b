/*
 * Request body for posting a new goods item: its remark, price, voice clip with its length, and
 * two image URLs. Unlike EditGoodsRequest it carries no items_id, and it keeps the price as a
 * String.
 */
package com.lanravio.rose.api.request;

public class PostGoodsRequest extends RequestBody{
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    private String remark;
    /**
     * A String here, so it stays null when unset, unlike the int price in EditGoodsRequest.
     */
    private String items_price;
    private String voice_url;
    private String p_b_url;
    private String p_s_url;

    /**
     * An int, so it reads 0 when never set.
     */
    private int voice_length;


    public String getItems_price() {
        return items_price;
    }

    public void setItems_price(String items_price) {
        this.items_price = items_price;
    }

    public String getVoice_url() {
        return voice_url;
    }

    public void setVoice_url(String voice_url) {
        this.voice_url = voice_url;
    }

    public String getP_b_url() {
        return p_b_url;
    }

    public void setP_b_url(String p_b_url) {
        this.p_b_url = p_b_url;
    }

    public String getP_s_url() {
        return p_s_url;
    }

    public void setP_s_url(String p_s_url) {
        this.p_s_url = p_s_url;
    }

    public int getVoice_length() {
        return voice_length;
    }

    public void setVoice_length(int voice_length) {
        this.voice_length = voice_length;
    }
}
