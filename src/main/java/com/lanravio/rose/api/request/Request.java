/*
 * API request pairing a header, named "head", with a body named "svccont". The header's jzycode
 * serves as the method name and picks the response type when a reply is parsed. getParamsBuilder
 * hands this request and Constants.URL to a JsonParamsBuilder.
 */
package com.lanravio.rose.api.request;

import com.lanravio.rose.Constants;
import com.lanravio.rose.api.JsonParamsBuilder;
import com.lanravio.rose.api.JsonSerializer;

import java.lang.reflect.Type;

import org.fans.http.frame.ParamsBuilder;
import org.fans.http.frame.ResponseTypeProvider;
import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;
import org.fans.http.frame.packet.Name;

public class Request implements ApiRequest {
    @Name("head")
    private RequestHeader header;
    @Name("svccont")
    private RequestBody requestBody;

    public Request(RequestHeader header, RequestBody requestBody) {
        this.header = header;
        // A null body is replaced by an empty RequestBody, so the body is non-null after
        // construction.
        this.requestBody = requestBody == null ? new RequestBody() : requestBody;
    }

    /**
     * Creates an empty header on first use, so this works after a null header was passed in.
     */
    public void setJzycode(String jzycode) {
        if (header == null) {
            header = new RequestHeader();
        }
        header.setJzycode(jzycode);
    }

    /**
     * Needs a header: with none set this throws, so set one or call setJzycode first.
     */
    @Override
    public String getMethod() {
        return header.getJzycode();
    }

    public RequestHeader getHeader() {
        return header;
    }

    public void setHeader(RequestHeader header) {
        this.header = header;
    }

    public RequestBody getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    public void setUserId(String userId) {
        if (header == null) {
            header = new RequestHeader();
        }
        header.setUserId(userId);
    }

    /**
     * Looks up the response type registered for this request's jzycode and deserializes the JSON
     * text into it; the raw cast leaves Result unchecked.
     */
    @Override
    public <Result> ApiResponse<Result> parse(String result) {
        Type type = ResponseTypeProvider.getInstance().getApiResponseType(getMethod());
        return (ApiResponse) JsonSerializer.DEFAULT.deserialize(result, type);
    }

    @Override
    public ParamsBuilder getParamsBuilder() {
        return new JsonParamsBuilder(Constants.URL, this);
    }
}
