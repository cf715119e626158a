/*
 * Gson model holding the code and name of one bank channel, read from a Bank's "channels" array.
 */
package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

public class Channels {

    public String getCode() {
        return mCode;
    }

    public String getName() {
        return mName;
    }

    @SerializedName("code")
    private String mCode;

    @SerializedName("name")
    private String mName;

}
