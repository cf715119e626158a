package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope of a Google Maps web-service reply whose payload sits under "result", such as place
 * details. As with BaseResponse, Gson needs the full generic type to fill result as T.
 */
public class BaseMapResponse<T> {

    @Expose
    @SerializedName(value = "result")
    private T result;

    public T getResult() {
        return result;
    }
}
