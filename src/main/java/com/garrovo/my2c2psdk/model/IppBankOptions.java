/*
 * Gson model for one bank that offers installment plans, taken from the options' "ippBankOptions"
 * array. It holds the bank's identity (id, code, full and short name, two-letter country code),
 * display data (logo width, terms text), a list of BIN strings and its plans as IppOptions.
 * Getters return the deserialized values unchanged: lists and strings are null and ints are 0 when
 * their keys are missing.
 */
package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class IppBankOptions {

    public String getBankCode() {
        return mBankCode;
    }

    public int getBankId() {
        return mBankId;
    }

    public String getBankName() {
        return mBankName;
    }

    public String getBankShortName() {
        return mBankShortName;
    }

    /**
     * Returns the stored list itself, so a caller that edits it changes what every later caller
     * sees.
     */
    public ArrayList<String> getBinList() {
        return mBinList;
    }

    public String getCountryCodeA2() {
        return mCountryCodeA2;
    }

    public int getDefaultOption() {
        return mDefaultOption;
    }

    public ArrayList<IppOptions> getIppOptions() {
        return mIppOptions;
    }

    public int getLogoWidth() {
        return mLogoWidth;
    }

    public String getTermsCondition() {
        return mTermsCondition;
    }

    @SerializedName("bankCode")
    private String mBankCode;

    @SerializedName("bankId")
    private int mBankId;

    @SerializedName("bankName")
    private String mBankName;

    @SerializedName("bankShortName")
    private String mBankShortName;

    @SerializedName("binList")
    private ArrayList<String> mBinList;

    @SerializedName("countryCodeA2")
    private String mCountryCodeA2;

    @SerializedName("defaultOption")
    private int mDefaultOption;

    @SerializedName("ippOptions")
    private ArrayList<IppOptions> mIppOptions;

    @SerializedName("logoWidth")
    private int mLogoWidth;

    @SerializedName("termsCondition")
    private String mTermsCondition;
}
