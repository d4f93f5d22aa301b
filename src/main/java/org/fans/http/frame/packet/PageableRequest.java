/*
 * Request that carries a current page and a page size, both settable.
 */
package org.fans.http.frame.packet;

/**
 * 分页请求
 */
public interface PageableRequest extends ApiRequest {

	int getCurrentPage();

	int getPageSize();

	void setCurrentPage(int currentPage);

	void setPageSize(int pageSize);
}
