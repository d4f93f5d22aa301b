/*
 * Adds a GoodsItem list to the paging fields inherited from PageableResponseBody. The list is
 * stored and returned as given.
 */
package com.lanravio.rose.api.response;

import com.lanravio.rose.api.entity.GoodsItem;

import java.util.List;

/**
 * A seller's or buyer's goods, one page.
 */
public class SellerOrBuyerGoodsResponse extends PageableResponseBody {
    private List<GoodsItem> items;

    public List<GoodsItem> getItems() {
        return items;
    }

    public void setItems(List<GoodsItem> items) {
        this.items = items;
    }
}
