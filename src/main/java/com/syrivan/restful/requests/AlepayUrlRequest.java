package com.syrivan.restful.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the Alepay card-linking request: the country of the card and the callback URL the
 * linking page returns to once the card is linked. The reply data is the checkout URL.
 */
public class AlepayUrlRequest {

    @Expose
    @SerializedName(value = "country_id")
    private Integer countryId;

    @Expose
    @SerializedName(value = "callback_url")
    private String callbackUrl;

    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }
}
