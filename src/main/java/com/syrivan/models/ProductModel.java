package com.syrivan.models;

/**
 * One product line of a multi-product order: name, BSIN, unit price, quantity and weight. Price
 * is per unit, so a line's total is price × quantity.
 */
public class ProductModel {

    private String name = "";
    private String bsin = "";
    private long price = 0;
    private int quantity = 0;
    private int weight = 0;

    public String getName() {
        return name;
    }

    public String getBsin() {
        return bsin;
    }

    public long getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getWeight() {
        return weight;
    }
}
