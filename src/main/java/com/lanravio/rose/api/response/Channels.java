package com.lanravio.rose.api.response;

import com.lanravio.rose.api.entity.Channel;

import java.util.List;

/**
 * One page of channels; items is a mutable list, since InterestListFragment appends to it.
 */
public class Channels extends PageableResponseBody {
    private List<Channel> items;

    public List<Channel> getItems() {
        return items;
    }

    public void setItems(List<Channel> items) {
        this.items = items;
    }
}
