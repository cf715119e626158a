/*
 * Read-only Gson model for one entry of the options' "dtAgent123" list, exposing its code, image
 * URL and name; a field is null when its key is missing.
 */
package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

public class Agent {

    public String getCode() {
        return mCode;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getName() {
        return mName;
    }

    @SerializedName("code")
    private String mCode;

    @SerializedName("image")
    private String mImageUrl;

    @SerializedName("name")
    private String mName;

}
