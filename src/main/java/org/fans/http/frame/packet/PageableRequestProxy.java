/*
 * Converts between zero-based page indexes and the wrapped request's own page numbers.
 */
package org.fans.http.frame.packet;

/**
 * 分页请求的代理: 以从0开始的页序号读写被代理请求的页码. 创建时请求上的页码就是第一页(序号0),
 * 例如请求从第1页开始时, 序号2对应请求的第3页.
 */
public class PageableRequestProxy {
	private final PageableRequest request;
	private final int firstPage;

	public PageableRequestProxy(PageableRequest request) {
		this.request = request;
		// The offset is captured once, so pages set on the request before the proxy is built
		// become its first page.
		this.firstPage = request.getCurrentPage();
	}

	/**
	 * @return 请求当前页的序号, 第一页为0
	 */
	public int getCurrentPage() {
		// For example, if the request started at page 0, index and page number are equal.
		return request.getCurrentPage() - firstPage;
	}

	public void setCurrentPage(int index) {
		request.setCurrentPage(firstPage + index);
	}
}
