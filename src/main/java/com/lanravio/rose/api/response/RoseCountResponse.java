/*
 * Response body carrying a single int count.
 */
package com.lanravio.rose.api.response;

public class RoseCountResponse implements ResponseBody{
    /**
     * 鲜花
     */
    private int rose_number;

    public int getRose_number() {
        return rose_number;
    }

    public void setRose_number(int rose_number) {
        this.rose_number = rose_number;
    }
}
