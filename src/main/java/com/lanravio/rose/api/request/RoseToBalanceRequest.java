/*
 * Request body with the number of roses to convert to balance.
 */
package com.lanravio.rose.api.request;

public class RoseToBalanceRequest extends RequestBody {
    private int rose_number;

    public int getRose_number() {
        return rose_number;
    }

    public void setRose_number(int rose_number) {
        this.rose_number = rose_number;
    }
}
