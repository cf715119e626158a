package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Unwrapped reply of the LINE link check: whether the user's account has a LINE account linked.
 */
public class LineCheckResponse {

    @Expose
    @SerializedName(value = "connected")
    private Boolean connected;

    public Boolean getConnected() {
        return connected;
    }
}
