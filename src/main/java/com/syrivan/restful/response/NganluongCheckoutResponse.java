package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * NganLuong checkout reply: the gateway error code as text ("00" means success) and the
 * checkout URL to open.
 */
public class NganluongCheckoutResponse {

    @Expose
    @SerializedName(value = "error_code")
    private String errorCode;

    @Expose
    @SerializedName(value = "checkout_url")
    private String checkoutUrl;

    public String getErrorCode() {
        return errorCode;
    }

    public String getCheckoutUrl() {
        return checkoutUrl;
    }
}
