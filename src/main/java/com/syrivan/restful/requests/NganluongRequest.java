/*
 * Gson-mapped request with merchant fields, three URL fields, order code, amount, currency,
 * language, buyer contact and a checksum, each under the JSON key named in its SerializedName.
 * Accessors store and return values unchanged, so every field, the checksum included, must be
 * filled in by the caller before serialization.
 */
package com.syrivan.restful.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Unset fields stay null and a default Gson drops null fields, so the JSON holds only the keys
 * whose setters were given a value.
 */
public class NganluongRequest {
    @SerializedName(value = "func")
    @Expose
    private String func;

    @SerializedName(value = "version")
    @Expose
    private String version;

    /**
     * merchantId and merchantAccount are separate keys, merchant_id and merchant_account, each set
     * on its own.
     */
    @SerializedName(value = "merchant_id")
    @Expose
    private String merchantId;

    @SerializedName(value = "merchant_account")
    @Expose
    private String merchantAccount;

    @SerializedName(value = "return_url")
    @Expose
    private String returnUrl;

    @SerializedName(value = "cancel_url")
    @Expose
    private String cancelUrl;

    @SerializedName(value = "notify_url")
    @Expose
    private String notifyUrl;

    @SerializedName(value = "order_code")
    @Expose
    private String orderCode;

    /**
     * Integer caps the amount at 2147483647, and an unset amount is null and omitted rather than
     * sent as 0; the checkout request holds its amount as a long instead.
     */
    @SerializedName(value = "total_amount")
    @Expose
    private Integer totalAmount;

    @SerializedName(value = "currency")
    @Expose
    private String currency;

    @SerializedName(value = "language")
    @Expose
    private String language;

    @SerializedName(value = "buyer_fullname")
    @Expose
    private String buyerFullname;

    @SerializedName(value = "buyer_email")
    @Expose
    private String buyerEmail;

    @SerializedName(value = "buyer_mobile")
    @Expose
    private String buyerMobile;

    @SerializedName(value = "buyer_address")
    @Expose
    private String buyerAddress;

    /**
     * Stored exactly as passed; this class neither computes nor checks it.
     */
    @SerializedName(value = "checksum")
    @Expose
    private String checksum;

    public String getFunc() {
        return func;
    }

    public void setFunc(String func) {
        this.func = func;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMerchantAccount() {
        return merchantAccount;
    }

    public void setMerchantAccount(String merchantAccount) {
        this.merchantAccount = merchantAccount;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getCancelUrl() {
        return cancelUrl;
    }

    public void setCancelUrl(String cancelUrl) {
        this.cancelUrl = cancelUrl;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public Integer getTotalAmount() {
        return totalAmount;
    }

    /**
     * Takes an Integer, so null is accepted and removes the key from default Gson output, while
     * autoboxing lets a plain int be passed.
     */
    public void setTotalAmount(Integer totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getBuyerFullname() {
        return buyerFullname;
    }

    public void setBuyerFullname(String buyerFullname) {
        this.buyerFullname = buyerFullname;
    }

    public String getBuyerEmail() {
        return buyerEmail;
    }

    public void setBuyerEmail(String buyerEmail) {
        this.buyerEmail = buyerEmail;
    }

    public String getBuyerMobile() {
        return buyerMobile;
    }

    public void setBuyerMobile(String buyerMobile) {
        this.buyerMobile = buyerMobile;
    }

    public String getBuyerAddress() {
        return buyerAddress;
    }

    public void setBuyerAddress(String buyerAddress) {
        this.buyerAddress = buyerAddress;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /**
     * These accessors sit last but map to merchant_id; accessor placement has no effect on
     * serialization, which Gson bases on fields.
     */
    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }
}
