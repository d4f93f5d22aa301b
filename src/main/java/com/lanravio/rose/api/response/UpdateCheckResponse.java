package com.lanravio.rose.api.response;

/**
 * Reply of the update check jzy038; nothing reads its fields.
 */
public class UpdateCheckResponse implements ResponseBody {
}
