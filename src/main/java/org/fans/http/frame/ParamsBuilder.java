/*
 * Supplies the URL, headers, content type and body that PojoRequest forwards to Volley.
 */
package org.fans.http.frame;

import java.util.Map;

/**
 * 构建一次http请求的地址、头和正文
 */
public interface ParamsBuilder {

	String getUrl();

	Map<String, String> getHeaders();

	String getBodyContentType();

	byte[] getBody();
}
