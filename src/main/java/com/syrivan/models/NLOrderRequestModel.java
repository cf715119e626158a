/*
 * Plain holder for the values of one payment order request: function and version, order code,
 * amount and currency, language, return and cancel addresses, buyer details, merchant id and
 * password, receiver email, time limit, payment method and type, and bank code. It does no
 * parsing, checking or formatting; setters store each value as given and getters return it.
 */
package com.syrivan.models;

public class NLOrderRequestModel {

    private String mFunc;
    private String mVersion;
    private String mOrderCode;
    /**
     * An int holds at most 2,147,483,647, so a larger amount computed as a long must be checked
     * before it is narrowed into setTotalAmount.
     */
    private int mTotalAmount;
    private String mCurrency;
    private String mLanguage;
    private String mReturnUrl;
    private String mCancelUrl;
    private String mBuyerFullName;
    private String mBuyerEmail;
    private String mBuyerMobile;
    private String mBuyerAddress;
    /**
     * The Integer fields mMerchantId and mTimeLimit start as null, unlike mTotalAmount, which
     * starts at 0. Unboxing their getters into int before they are set throws
     * NullPointerException.
     */
    private Integer mMerchantId;
    private String mMerchantPasswd;
    private String mReceiverEmail;
    private Integer mTimeLimit;
    private String mPaymentMethod;
    private String mPaymentType;
    private String mBankCode;

    /**
     * Every String and Integer field starts null, so a caller must set each field it needs before
     * the request is read.
     */
    public NLOrderRequestModel()
    {

    }

    public String getFunc() {
        return mFunc;
    }

    public void setFunc(String func) {
        this.mFunc = func;
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public String getOrderCode() {
        return mOrderCode;
    }

    public void setOrderCode(String orderCode) {
        this.mOrderCode = orderCode;
    }

    public int getTotalAmount() {
        return mTotalAmount;
    }

    /**
     * There is no range check, so zero or negative amounts are stored as given.
     */
    public void setTotalAmount(int totalAmount) {
        this.mTotalAmount = totalAmount;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        this.mCurrency = currency;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    public String getReturnUrl() {
        return mReturnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.mReturnUrl = returnUrl;
    }

    public String getCancelUrl() {
        return mCancelUrl;
    }

    public void setCancelUrl(String cancelUrl) {
        this.mCancelUrl = cancelUrl;
    }

    public String getBuyerFullName() {
        return mBuyerFullName;
    }

    public void setBuyerFullName(String buyerFullName) {
        this.mBuyerFullName = buyerFullName;
    }

    public String getBuyerEmail() {
        return mBuyerEmail;
    }

    public void setBuyerEmail(String buyerEmail) {
        this.mBuyerEmail = buyerEmail;
    }

    public String getBuyerMobile() {
        return mBuyerMobile;
    }

    public void setBuyerMobile(String buyerMobile) {
        this.mBuyerMobile = buyerMobile;
    }

    public String getBuyerAddress() {
        return mBuyerAddress;
    }

    public void setBuyerAddress(String buyerAddress) {
        this.mBuyerAddress = buyerAddress;
    }

    public Integer getMerchantId() {
        return mMerchantId;
    }

    public void setMerchantId(Integer merchantId) {
        this.mMerchantId = merchantId;
    }

    public String getMerchantPasswd() {
        return mMerchantPasswd;
    }

    public void setMerchantPasswd(String merchantPasswd) {
        this.mMerchantPasswd = merchantPasswd;
    }

    public String getReceiverEmail() {
        return mReceiverEmail;
    }

    public void setReceiverEmail(String receiverEmail) {
        this.mReceiverEmail = receiverEmail;
    }

    public Integer getTimeLimit() {
        return mTimeLimit;
    }

    /**
     * Accepts null, which returns the limit to its initial unset state.
     */
    public void setTimeLimit(Integer timeLimit) {
        this.mTimeLimit = timeLimit;
    }

    public String getPaymentMethod() {
        return mPaymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.mPaymentMethod = paymentMethod;
    }

    public String getPaymentType() {
        return mPaymentType;
    }

    public void setPaymentType(String paymentType) {
        this.mPaymentType = paymentType;
    }

    public String getBankCode() {
        return mBankCode;
    }

    /**
     * Stores the reference as given, with no trimming or case change; the other String setters
     * behave the same way.
     */
    public void setBankCode(String bankCode) {
        this.mBankCode = bankCode;
    }
}
