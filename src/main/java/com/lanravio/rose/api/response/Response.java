/*
 * Generic server response envelope. It holds a header, mapped from the JSON key "head", and a
 * typed data body. Every status accessor checks for a missing header first.
 */
package com.lanravio.rose.api.response;

import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.packet.Name;

/**
 * 服务端回复对象
 */
@SuppressWarnings("serial")
public class Response<Result extends ResponseBody> implements ApiResponse<Result> {

	@Name("head")
	protected ResponseHeader header;
	protected Result data;

	@Override
	public boolean isSuccess() {
		// A missing header counts as failure; a present header succeeds only when its code is
		// exactly 0.
		return header == null ? false : header.getCode() == 0;
	}

    @Override
    public int getResultCode() {
        // Returns -1 when no header arrived, so callers can tell a missing header from a real
        // server code.
        return header == null ? -1 : header.getCode();
    }

	@Override
	public Result getData() {
		return data;
	}

	@Override
	public String getMessage() {
		return (header == null ? null : header.getMsg());
	}

	public String getUserId(){
	    return header == null ? null : header.getUser_id();
    }

    public String getPwd(){
        return header == null ? null : header.getPwd();
    }
}
