/*
 * Paged response body of VipItem entries whose list is never null after construction.
 */
package com.lanravio.rose.api.response;

import com.lanravio.rose.api.entity.VipItem;

import java.util.ArrayList;
import java.util.List;

public class VipList extends PageableResponseBody{
    private List<VipItem> items;

    /**
     * Starts with an empty ArrayList, so getItems returns an empty list rather than null unless
     * setItems later passes null.
     */
    public VipList() {
        items = new ArrayList<>();
    }

    public List<VipItem> getItems() {
        return items;
    }

    public void setItems(List<VipItem> items) {
        this.items = items;
    }
}
