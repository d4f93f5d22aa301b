/*
 * Response body pairing a banner list with a separately sent length string.
 */
package com.lanravio.rose.api.response;

import com.lanravio.rose.api.entity.Banner;

import java.util.List;

public class BannerResponse implements ResponseBody{
    /**
     * banner数组长度
     */
    private String banner_len;
    private List<Banner> items_banner;

    /**
     * banner_len is a String kept apart from the list; setting items_banner does not update it,
     * and nothing here checks that it matches the list size.
     */
    public String getBanner_len() {
        return banner_len;
    }

    public void setBanner_len(String banner_len) {
        this.banner_len = banner_len;
    }

    public List<Banner> getItems_banner() {
        return items_banner;
    }

    public void setItems_banner(List<Banner> items_banner) {
        this.items_banner = items_banner;
    }
}
