/*
 * Unpaged response body listing MarqueeMessage items, a type imported from the request package
 * rather than from the entity package.
 */
package com.lanravio.rose.api.response;

import com.lanravio.rose.api.request.MarqueeMessage;

import java.util.List;

public class MarqueeMessageList implements ResponseBody{
    private List<MarqueeMessage> items;

    public List<MarqueeMessage> getItems() {
        return items;
    }

    public void setItems(List<MarqueeMessage> items) {
        this.items = items;
    }
}
