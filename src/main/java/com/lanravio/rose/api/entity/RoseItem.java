/*
 * Serializable pair of a rose_number count and a float price, with getters and setters and no
 * other logic.
 */
package com.lanravio.rose.api.entity;

import java.io.Serializable;

public class RoseItem implements Serializable {

    private int rose_number;
    private float price;

    public int getRose_number() {
        return rose_number;
    }

    public void setRose_number(int rose_number) {
        this.rose_number = rose_number;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
