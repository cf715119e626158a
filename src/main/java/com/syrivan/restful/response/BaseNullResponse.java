package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply that carries only its status: the error flag and the error message. Error is boxed, so
 * check it for null before unboxing.
 */
public class BaseNullResponse {

    @Expose
    @SerializedName(value = "error")
    private Boolean error;

    @Expose
    @SerializedName(value = "error_message")
    private String errorMessage;

    public Boolean getError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
