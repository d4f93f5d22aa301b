/*
 * Request whose paging getters and setters forward to its PageableRequestBody, so the page number
 * and size live in the same object the superclass holds as its request body.
 */
package com.lanravio.rose.api.request;

public class PageableRequest extends Request implements org.fans.http.frame.packet.PageableRequest{

    /**
     * Typed reference to the body given to the superclass, so paging calls need no cast. The
     * constructor needs a non-null body, or every paging call here throws.
     */
    private transient PageableRequestBody body;

    public PageableRequest(RequestHeader header, PageableRequestBody requestBody) {
        super(header, requestBody);
        this.body = requestBody;
    }
    
    @Override
    public int getCurrentPage() {
        return body.getCurrentPage();
    }

    @Override
    public int getPageSize() {
        return body.getPageSize();
    }

    @Override
    public void setCurrentPage(int currentPage) {
        body.setCurrentPage(currentPage);
    }

    @Override
    public void setPageSize(int pageSize) {
        body.setPageSize(pageSize);
    }

}
