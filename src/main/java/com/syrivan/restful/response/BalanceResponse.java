package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Merchant balance: the available balance, the frozen amount and the provisional amount. They
 * are Doubles so callers can take doubleValue or longValue; a missing key stays null.
 */
public class BalanceResponse {

    @Expose
    @SerializedName(value = "balance")
    private Double balance;

    @Expose
    @SerializedName(value = "freeze")
    private Double freeze;

    @Expose
    @SerializedName(value = "provisional")
    private Double provisional;

    public Double getBalance() {
        return balance;
    }

    public Double getFreeze() {
        return freeze;
    }

    public Double getProvisional() {
        return provisional;
    }
}
