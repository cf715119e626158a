package com.syrivan.models;

/**
 * One fulfilment stock item (SKU) offered for an order: name, BSIN, quantity in stock and price.
 * A quantity of 0 means the item is out of stock.
 */
public class BoxmeItemModel {

    private String name = "";
    private String bsin = "";
    private int quantity = 0;
    private long price = 0;

    public String getName() {
        return name;
    }

    public String getBsin() {
        return bsin;
    }

    public int getQuantity() {
        return quantity;
    }

    public long getPrice() {
        return price;
    }
}
