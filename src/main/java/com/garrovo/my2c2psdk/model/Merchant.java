/*
 * Gson model for the merchant profile inside the merchant-detail response: contact data (address,
 * phone, emails, website), trading name, logo URL, numeric currency code, back-end credential
 * fields and a redirect flag. Each field is filled only from its JSON key and returned by its
 * getter without conversion. Some keys do not match the field names: "sysBackendPwd" fills
 * mSystemBackendPassword, "sysBackendUser" fills mSystemBackendUser and "backendCredential" fills
 * mBackEndCredential.
 */
package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

public class Merchant {

    public String getAddress() {
        return mAddress;
    }

    public boolean getAutoRedirectImmediate() {
        return mAutoRedirectImmediate;
    }

    public String getBackEndCredential() {
        return mBackEndCredential;
    }

    public String getContactNo() {
        return mContactNo;
    }

    /**
     * Returns the "currencyN3" value as a raw string; nothing here parses it into a number.
     */
    public String getCurrencyN3() {
        return mCurrencyN3;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getId() {
        return mId;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public String getServiceEmail() {
        return mServiceEmail;
    }

    public String getSupportEmail() {
        return mSupportEmail;
    }

    public String getSystemBackendPassword() {
        return mSystemBackendPassword;
    }

    public String getSystemBackendUser() {
        return mSystemBackendUser;
    }

    public String getTradingName() {
        return mTradingName;
    }

    public String getWebsite() {
        return mWebsite;
    }

    @SerializedName("address")
    private String mAddress;

    /**
     * Starts as true, and because Gson builds this class through its implicit no-argument
     * constructor, a response without "autoRedirectImmediate" still reads as true; every other
     * field stays null when its key is missing.
     */
    @SerializedName("autoRedirectImmediate")
    private
    boolean mAutoRedirectImmediate = true;

    @SerializedName("backendCredential")
    private String mBackEndCredential;

    @SerializedName("contactNo")
    private String mContactNo;

    @SerializedName("currencyN3")
    private String mCurrencyN3;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("id")
    private String mId;

    @SerializedName("logoUrl")
    private String mLogoUrl;

    @SerializedName("serviceEmail")
    private String mServiceEmail;

    @SerializedName("supportEmail")
    private String mSupportEmail;

    @SerializedName("sysBackendPwd")
    private String mSystemBackendPassword;

    @SerializedName("sysBackendUser")
    private String mSystemBackendUser;

    @SerializedName("tradingName")
    private String mTradingName;

    @SerializedName("website")
    private String mWebsite;

}
