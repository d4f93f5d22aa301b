package com.lanravio.rose.api.response;

/**
 * Base of the paged reply bodies; counts is the total number of items over all pages.
 */
public class PageableResponseBody implements ResponseBody {
    private int counts;

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }
}
