/*
 * Paged response body listing PostReplyItem entries; as a PageableResponseBody subclass it can
 * back a PageableResponse.
 */
package com.lanravio.rose.api.response;

import com.lanravio.rose.api.entity.PostReplyItem;

import java.util.List;

public class PostReplyList extends PageableResponseBody{
    private List<PostReplyItem> items;

    public List<PostReplyItem> getItems() {
        return items;
    }

    public void setItems(List<PostReplyItem> items) {
        this.items = items;
    }
}
