package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Unwrapped reply of a ticket attachment upload: the error flag, the error message and the
 * relative link of the stored file.
 */
public class TicketUploadResponse {

    @Expose
    @SerializedName(value = "error")
    private Boolean error;

    @Expose
    @SerializedName(value = "error_message")
    private String errorMessage;

    @Expose
    @SerializedName(value = "link")
    private String link;

    public Boolean getError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getLink() {
        return link;
    }
}
