/*
 * Paged request body listing goods for the user named by other_id.
 */
package com.lanravio.rose.api.request;

public class SellerOrBuyerGoodsRequest extends PageableRequestBody{
    private String other_id;

    public String getOther_id() {
        return other_id;
    }

    public void setOther_id(String other_id) {
        this.other_id = other_id;
    }
}
