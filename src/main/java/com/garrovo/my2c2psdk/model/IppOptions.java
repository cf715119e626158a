/*
 * Gson model for one installment plan inside IppBankOptions: its id and option number, label,
 * currency code, interest type and rate, minimum amount, and monthly amount and interest.
 */
package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

public class IppOptions {

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public int getId() {
        return mId;
    }

    /**
     * Returns the "interestRate" value as a double; the amount fields are floats, so arithmetic
     * that mixes the two is done in double.
     */
    public double getInterestRatet() {
        return mInterestRate;
    }

    public String getInterestType() {
        return mInterestType;
    }

    public float getMinAmount() {
        return mMinAmount;
    }

    public float getMonthlyAmount() {
        return mMonthlyAmount;
    }

    public float getMonthlyInterest() {
        return mMonthlyInterest;
    }

    public int getOption() {
        return mOption;
    }

    public String getOptionLabel() {
        return mOptionLabel;
    }

    @SerializedName("currencyCode")
    private String mCurrencyCode;

    @SerializedName("id")
    private int mId;

    @SerializedName("interestRate")
    private double mInterestRate;

    @SerializedName("interestType")
    private String mInterestType;

    /**
     * The amounts are stored as float and read as 0 when their key is absent, as are the int
     * fields.
     */
    @SerializedName("minAmount")
    private float mMinAmount;

    @SerializedName("monthlyAmount")
    private float mMonthlyAmount;

    @SerializedName("monthlyInterest")
    private float mMonthlyInterest;

    @SerializedName("option")
    private int mOption;

    @SerializedName("optionLabel")
    private String mOptionLabel;
}
