/*
 * Does not implement ResponseBody, so it cannot be used as the data type of a Response.
 */
package com.lanravio.rose.api.response;

public class HomeADBanner {
    /**
     * banner图路径
     */
    public String getImg() {
        return null;
    }
}
