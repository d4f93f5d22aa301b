package com.lanravio.rose.api.request;

/**
 * Body paying for items_id at price (new order), or for an existing order_id; three_type "0" =
 * Alipay, "2" = balance, unset = balance for a new order.
 */
public class PayRequest extends RequestBody {
    private String address_id;
    private String price;
    private String items_id;
    private String three_type;
    private String order_id;

    public String getAddress_id() {
        return address_id;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getItems_id() {
        return items_id;
    }

    public void setItems_id(String items_id) {
        this.items_id = items_id;
    }

    public String getThree_type() {
        return three_type;
    }

    public void setThree_type(String three_type) {
        this.three_type = three_type;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
}
