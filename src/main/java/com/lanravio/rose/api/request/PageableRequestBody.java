package com.lanravio.rose.api.request;

/**
 * Body carrying the paging fields currentPage (1-based) and pageSize.
 */
public class PageableRequestBody extends RequestBody {
    private int currentPage = 1;
    /**
     * 20 a page, as InterestListFragment counts its pages.
     */
    private int pageSize = 20;

    public PageableRequestBody() {
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
