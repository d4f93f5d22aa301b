/*
 * Request body moving one order to a new status.
 */
package com.lanravio.rose.api.request;

/**
 * Body setting the status of order_id (2 shipped, 3 received).
 */
public class ChangeOrderStatusRequest extends RequestBody {
    private String order_id;
    /**
     * A primitive int that is always written, so an unset status goes out as 0.
     */
    private int status;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
