/*
 * Paged response body of GoodsOrOrderItem entries; extending PageableResponseBody lets it be the
 * data type of a PageableResponse.
 */
package com.lanravio.rose.api.response;

import com.lanravio.rose.api.entity.GoodsOrOrderItem;

import java.util.List;

public class GoodsOrOrderListResponse extends PageableResponseBody{

    private List<GoodsOrOrderItem> items;

    public List<GoodsOrOrderItem> getItems() {
        return items;
    }

    public void setItems(List<GoodsOrOrderItem> items) {
        this.items = items;
    }
}
