package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Unwrapped reply of a bank-config image upload: the error flag, the relative path of the stored
 * image under data, and the error message.
 */
public class UploadImageResponse {

    @Expose
    @SerializedName(value = "error")
    private Boolean error;

    @Expose
    @SerializedName(value = "data")
    private String data;

    @Expose
    @SerializedName(value = "error_message")
    private String errorMessage;

    public Boolean getError() {
        return error;
    }

    public String getData() {
        return data;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
