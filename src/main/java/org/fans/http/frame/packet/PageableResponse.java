/*
 * Paged response adding the total count, the page count and an end-of-data flag.
 */
package org.fans.http.frame.packet;

/**
 * 分页回复
 */
public interface PageableResponse<T> extends ApiResponse<T> {

	int getTotalCount();

	int getPageCount();

	boolean isReachEnd();
}
