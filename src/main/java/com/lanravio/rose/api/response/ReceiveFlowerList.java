/*
 * Paged response body listing ReceiveFlowerItem entries; it extends PageableResponseBody, so
 * PageableResponse can read its counts.
 */
package com.lanravio.rose.api.response;

import com.lanravio.rose.api.entity.ReceiveFlowerItem;

import java.util.List;

public class ReceiveFlowerList extends PageableResponseBody{
    private List<ReceiveFlowerItem> items;

    public List<ReceiveFlowerItem> getItems() {
        return items;
    }

    public void setItems(List<ReceiveFlowerItem> items) {
        this.items = items;
    }
}
