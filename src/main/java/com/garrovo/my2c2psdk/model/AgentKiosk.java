/*
 * Read-only Gson model for one entry of the options' "dtAgentKiosk" list; it carries the same
 * fields as Agent plus a channel code. MerchantPaymentOption offers the kiosk payment type
 * whenever that list is non-empty.
 */
package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

public class AgentKiosk {

    public String getChannelCode() {
        return mChannelCode;
    }

    public String getCode() {
        return mCode;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getName() {
        return mName;
    }

    @SerializedName("channelCode")
    private String mChannelCode;

    @SerializedName("code")
    private String mCode;

    @SerializedName("image")
    private String mImageUrl;

    @SerializedName("name")
    private String mName;
}
