/*
 * Mutable item name, description and quantity bounds; strings start empty and bounds start at
 * zero.
 */
package com.syrivan.object;

public final class ItemDetail {
    public String name = "";
    public String description = "";
    public Integer minQuantity = 0;
    public Integer maxQuantity = 0;
}
