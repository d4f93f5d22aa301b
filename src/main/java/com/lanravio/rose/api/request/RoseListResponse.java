/*
 * Paged response body listing RoseItem entries; the paging fields come from PageableResponseBody.
 */
package com.lanravio.rose.api.request;

import com.lanravio.rose.api.entity.RoseItem;
import com.lanravio.rose.api.response.PageableResponseBody;

import java.util.List;

public class RoseListResponse extends PageableResponseBody {
    /**
     * Package-private, so classes in this package can read it directly.
     */
    List<RoseItem> items;
    public List<RoseItem> getItems() {
        return items;
    }

    public void setItems(List<RoseItem> items) {
        this.items = items;
    }
    
}
