package com.lanravio.rose.api.request;

/**
 * Paged body listing my goods or orders of the given type.
 */
public class GoodsOrOrderRequest extends PageableRequestBody {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
