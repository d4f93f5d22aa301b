/*
 * Reply body for one page of goods items, with the total over all pages from its base class.
 */
package com.lanravio.rose.api.response;

import com.lanravio.rose.api.entity.GoodsItem;

import java.util.List;

/**
 * One page of the home goods list.
 */
public class GoodsListResponse extends PageableResponseBody {
    /**
     * Stays null when the reply has no items key.
     */
    private List<GoodsItem> items;

    public List<GoodsItem> getItems() {
        return items;
    }

    public void setItems(List<GoodsItem> items) {
        this.items = items;
    }
}
