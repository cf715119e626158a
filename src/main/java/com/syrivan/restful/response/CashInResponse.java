package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Created cash-in order: its order code and the price to pay, which becomes the checkout total.
 * price is a primitive long, so a missing key reads as 0.
 */
public class CashInResponse {

    @Expose
    @SerializedName(value = "order_code")
    private String orderCode;

    @Expose
    @SerializedName(value = "price")
    private long price;

    public String getOrderCode() {
        return orderCode;
    }

    public long getPrice() {
        return price;
    }
}
