/*
 * Parsed response exposing a success flag, a result code, a message and typed data.
 */
package org.fans.http.frame.packet;

/**
 * 回复报文
 */
public interface ApiResponse<T> extends ApiPacket {

	boolean isSuccess();

	int getResultCode();

	T getData();

	String getMessage();
}
