/*
 * Pulls the list items for one page out of a response.
 */
package org.fans.http.frame.toolbox;

import java.util.Collection;

import org.fans.http.frame.packet.ApiResponse;

/**
 * 从一页的回复中取出列表数据, 没有数据时返回null
 */
public interface CollectionFetcher {
	Collection<?> fetch(ApiResponse<?> response);
}
