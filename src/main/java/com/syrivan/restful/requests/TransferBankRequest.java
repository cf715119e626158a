/*
 * Gson-mapped request carrying a bank account's number, name and bank code plus an image field,
 * each under the JSON key in its SerializedName; accessors pass values through unchanged.
 */
package com.syrivan.restful.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransferBankRequest {
    /**
     * Held as a String, so leading zeros survive and the value is sent quoted, as "0012345" stays
     * "0012345" rather than becoming 12345.
     */
    @SerializedName(value = "account_number")
    @Expose
    private String accountNumber;

    @SerializedName(value = "account_name")
    @Expose
    private String accountName;

    /**
     * Sent as whatever string is set; no encoding or size check happens here.
     */
    @SerializedName(value = "cmnd_before_image")
    @Expose
    private String cmndBeforeImage;

    @SerializedName(value = "bank_code")
    @Expose
    private String bankCode;

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getCmndBeforeImage() {
        return cmndBeforeImage;
    }

    public void setCmndBeforeImage(String cmndBeforeImage) {
        this.cmndBeforeImage = cmndBeforeImage;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }
}
