/*
 * Gson model of the response's "payment" object, holding a masked card number and a promotion
 * string; each is null when absent.
 */
package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

public class Payment {

    public String getMaskedPan() {
        return maskedPan;
    }

    public String getPromotion() {
        return promotion;
    }

    @SerializedName("maskedPan")
    private String maskedPan;

    @SerializedName("promotion")
    private String promotion;

}
