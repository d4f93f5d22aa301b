package com.lanravio.rose.api.response;

import java.util.List;

/**
 * The user's delivery addresses (jzy030); the first one is used as the default.
 */
public class AddressResponse implements ResponseBody {
    private List<AddressItem> items;

    public List<AddressItem> getItems() {
        return items;
    }

    public void setItems(List<AddressItem> items) {
        this.items = items;
    }
}
