/*
 * Request contract in which each API request names its method, builds its HTTP parameters and
 * parses its own response text.
 */
package org.fans.http.frame.packet;

import org.fans.http.frame.ParamsBuilder;

/**
 * 请求报文: 方法名区分接口, 由请求自己构建参数并解析回复
 */
public interface ApiRequest extends ApiPacket {

	String getMethod();

	<Result> ApiResponse<Result> parse(String result);

	ParamsBuilder getParamsBuilder();
}
