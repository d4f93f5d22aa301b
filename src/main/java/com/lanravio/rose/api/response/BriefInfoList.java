/*
 * Unpaged response body holding a list of BriefInfo items; it implements ResponseBody directly,
 * with no page counts.
 */
package com.lanravio.rose.api.response;

import com.lanravio.rose.api.entity.BriefInfo;

import java.util.List;

public class BriefInfoList implements ResponseBody{
    private List<BriefInfo> items;

    public List<BriefInfo> getItems() {
        return items;
    }

    public void setItems(List<BriefInfo> items) {
        this.items = items;
    }
}
