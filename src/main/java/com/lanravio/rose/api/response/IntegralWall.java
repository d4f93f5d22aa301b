/*
 * Paged response body listing IntegralItem entries; it extends PageableResponseBody, so
 * PageableResponse can report its total count.
 */
package com.lanravio.rose.api.response;

import com.lanravio.rose.api.entity.IntegralItem;

import java.util.List;

public class IntegralWall extends PageableResponseBody{
    private List<IntegralItem> items;

    public List<IntegralItem> getItems() {
        return items;
    }

    public void setItems(List<IntegralItem> items) {
        this.items = items;
    }
}
