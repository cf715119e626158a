package com.syrivan.restful.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the NganLuong transaction check: the token returned by the checkout page and the
 * cash-in order code it paid.
 */
public class NlTransactionRequest {

    @Expose
    @SerializedName(value = "token_code")
    private String tokenCode;

    @Expose
    @SerializedName(value = "order_code")
    private String orderCode;

    public void setTokenCode(String tokenCode) {
        this.tokenCode = tokenCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }
}
