/*
 * Response envelope for paged list bodies. Its total count is read from the body's counts field.
 */
package com.lanravio.rose.api.response;

/**
 * 应用于获取数据列表的分页服务端回复对象
 */
public class PageableResponse<T extends PageableResponseBody> extends Response<T> implements org.fans.http.frame.packet.PageableResponse<T> {

	@Override
	public int getTotalCount() {
		// Relies on data being present, because it calls getCounts on whatever getData returns.
		return getData().getCounts();
	}

	@Override
	public int getPageCount() {
		return 0;
	}

	@Override
	public boolean isReachEnd() {
		return false;
	}
}
