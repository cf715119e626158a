package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Saved bank-transfer (payout) account: bank code, account name and number, and the stored path
 * of the ID-card front image.
 */
public class PaymentTransferResponse {

    @Expose
    @SerializedName(value = "bank_code")
    private String bankCode;

    @Expose
    @SerializedName(value = "account_name")
    private String accountName;

    @Expose
    @SerializedName(value = "account_number")
    private String accountNumber;

    @Expose
    @SerializedName(value = "cmnd_before_image")
    private String cmndBeforeImage;

    public String getBankCode() {
        return bankCode;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getCmndBeforeImage() {
        return cmndBeforeImage;
    }
}
