package com.syrivan.restful.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body that creates a cash-in (top-up) order: the cash-in type and the amount. The reply gives
 * the order code and price used for the payment-gateway checkout.
 */
public class CashInRequest {

    @Expose
    @SerializedName(value = "type")
    private Integer type;

    @Expose
    @SerializedName(value = "amount")
    private Long amount;

    public void setType(Integer type) {
        this.type = type;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }
}
