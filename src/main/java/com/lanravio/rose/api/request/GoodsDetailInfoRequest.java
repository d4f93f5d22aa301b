/*
 * Request body naming, by items_id, the goods item whose details are fetched.
 */
package com.lanravio.rose.api.request;

public class GoodsDetailInfoRequest extends RequestBody{
    private String items_id;

    public String getItems_id() {
        return items_id;
    }

    public void setItems_id(String items_id) {
        this.items_id = items_id;
    }
}
