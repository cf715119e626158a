package com.syrivan.restful.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the linked-card confirmation. It carries the data and checksum values that the Alepay
 * linking page hands back on its callback URL, forwarded unchanged.
 */
public class AlepayVerifyRequest {

    @Expose
    @SerializedName(value = "data")
    private String data;

    @Expose
    @SerializedName(value = "checksum")
    private String checksum;

    public void setData(String data) {
        this.data = data;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
}
