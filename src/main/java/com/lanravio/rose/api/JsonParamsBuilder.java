/*
 * Gives the HTTP client frame the target URL, a JSON content type and a UTF-8 body made by
 * serializing the whole Request with the shared JsonSerializer. No extra headers are added.
 */
package com.lanravio.rose.api;

import com.lanravio.rose.api.request.Request;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.fans.http.frame.ParamsBuilder;

/**
 * 以JSON正文POST请求: {"head":{...},"svccont":{...}}, UTF-8编码.
 */
public class JsonParamsBuilder implements ParamsBuilder {

    private final String url;
    private final Request request;

    public JsonParamsBuilder(String url, Request request) {
        this.url = url;
        this.request = request;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new empty map on each call, so a caller that adds headers to it changes nothing kept
        // here.
        return new HashMap<String, String>();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // The body is serialized again on each call, so changes made to the request after
        // construction appear in it. The charset matches the one named in getBodyContentType.
        return JsonSerializer.DEFAULT.serialize(request).getBytes(Charset.forName("UTF-8"));
    }
}
