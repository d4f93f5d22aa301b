/*
 * Paged response body listing TradingDetailItem entries; extends PageableResponseBody so
 * PageableResponse can report the total.
 */
package com.lanravio.rose.api.response;

import com.lanravio.rose.api.entity.TradingDetailItem;

import java.util.List;

public class TradingDetailResponse extends PageableResponseBody{

    private List<TradingDetailItem> items;

    public List<TradingDetailItem> getItems() {
        return items;
    }

    public void setItems(List<TradingDetailItem> items) {
        this.items = items;
    }
}
