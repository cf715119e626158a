/*
 * Holds the three card details from a card-verification reply, mapped from JSON keys by Gson
 * through @SerializedName. Each field is a String, so a key the reply leaves out becomes null; the
 * class only stores values and checks nothing.
 */
package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AlepayVerifyCardResponse {

    @Expose
    @SerializedName(value = "alepay_cardnumber")
    private String alepayCardnumber;

    @Expose
    @SerializedName(value = "alepay_cardholdername")
    private String alepayCardholdername;

    /**
     * The expiry date is kept exactly as the JSON text sends it; nothing here parses it or checks
     * its format.
     */
    @Expose
    @SerializedName(value = "alepay_cardexpdate")
    private String alepayCardexpdate;

    public String getAlepayCardnumber() {
        return alepayCardnumber;
    }

    public void setAlepayCardnumber(String alepayCardnumber) {
        this.alepayCardnumber = alepayCardnumber;
    }

    public String getAlepayCardholdername() {
        return alepayCardholdername;
    }

    public void setAlepayCardholdername(String alepayCardholdername) {
        this.alepayCardholdername = alepayCardholdername;
    }

    public String getAlepayCardexpdate() {
        return alepayCardexpdate;
    }

    public void setAlepayCardexpdate(String alepayCardexpdate) {
        this.alepayCardexpdate = alepayCardexpdate;
    }
}
