package com.lanravio.rose.api.request;

/**
 * the request body of request
 */
public class RequestBody {
}
