/*
 * Gson-mapped checkout request: each field maps to the snake_case JSON key in its SerializedName,
 * and the getters and setters read and write fields one for one with no checks or derived values.
 * Only one line item is carried, in the fields ending in 1, next to a total_item count held as
 * text.
 */
package com.syrivan.restful.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Every object field starts null and a default Gson omits null fields, so a key appears only after
 * its setter has been given a value; a Gson instance that excludes fields without Expose still
 * writes all of these, since each carries it.
 */
public class NganluongCheckoutRequest{
    @SerializedName(value = "function")
    @Expose
    private String function;

    @SerializedName(value = "version")
    @Expose
    private String version;

    @SerializedName(value = "order_code")
    @Expose
    private String orderCode;

    @SerializedName(value = "receiver_email")
    @Expose
    private String receiverEmail;

    /**
     * A primitive long, so it defaults to 0 and is always written as a JSON number; for example
     * setTotalAmount(150000) gives "total_amount":150000.
     */
    @SerializedName(value = "total_amount")
    @Expose
    private long totalAmount;

    /**
     * The Java name orderDescriptio differs from the key; SerializedName pins the key to
     * order_description, so renaming the field or its accessors leaves the JSON unchanged.
     */
    @SerializedName(value = "order_description")
    @Expose
    private String orderDescriptio;

    @SerializedName(value = "payment_method")
    @Expose
    private String paymentMethod;

    /**
     * Integer rather than int, so an unset payment type is null and left out of the JSON instead
     * of being sent as 0.
     */
    @SerializedName(value = "payment_type")
    @Expose
    private Integer paymentType;

    @SerializedName(value = "bank_code")
    @Expose
    private String bankCode;

    @SerializedName(value = "cur_code")
    @Expose
    private String curCode;

    @SerializedName(value = "lang_code")
    @Expose
    private String langCode;

    @SerializedName(value = "return_url")
    @Expose
    private String returnUrl;

    @SerializedName(value = "cancel_url")
    @Expose
    private String cancelUrl;

    /**
     * Same as paymentType: an unset limit stays null and is left out, whereas an explicit 0 would
     * be sent as a number.
     */
    @SerializedName(value = "time_limit")
    @Expose
    private Integer timeLimit;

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

    @SerializedName(value = "affiliate_code")
    @Expose
    private String affiliateCode;

    /**
     * A String, so Gson writes it quoted, as setTotalItem("1") gives "total_item":"1"; no code
     * here ties it to the item fields below.
     */
    @SerializedName(value = "total_item")
    @Expose
    private String totalItem;

    /**
     * Item fields exist for index 1 only and the class has no list, so it serializes at most one
     * item.
     */
    @SerializedName(value = "item_name1")
    @Expose
    private String itemName1;

    @SerializedName(value = "item_quantity1")
    @Expose
    private String itemQuantity1;

    /**
     * Quantity and amount are strings, unlike totalAmount, so "2" and "150000" are sent quoted
     * while total_amount is an unquoted number; no code here relates them to totalAmount.
     */
    @SerializedName(value = "item_amount1")
    @Expose
    private String itemAmount1;

    @SerializedName(value = "item_url1")
    @Expose
    private String itemUrl1;

    /**
     * Setters store their argument without validation; passing null clears a field, which default
     * Gson then omits.
     */
    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getReceiverEmail() {
        return receiverEmail;
    }

    public void setReceiverEmail(String receiverEmail) {
        this.receiverEmail = receiverEmail;
    }

    /**
     * Returns the primitive, so it reads 0 both when never set and when set to 0.
     */
    public long getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(long totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getOrderDescriptio() {
        return orderDescriptio;
    }

    public void setOrderDescriptio(String orderDescriptio) {
        this.orderDescriptio = orderDescriptio;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public Integer getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(Integer paymentType) {
        this.paymentType = paymentType;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getCurCode() {
        return curCode;
    }

    public void setCurCode(String curCode) {
        this.curCode = curCode;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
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

    public Integer getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(Integer timeLimit) {
        this.timeLimit = timeLimit;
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

    public String getAffiliateCode() {
        return affiliateCode;
    }

    public void setAffiliateCode(String affiliateCode) {
        this.affiliateCode = affiliateCode;
    }

    public String getTotalItem() {
        return totalItem;
    }

    public void setTotalItem(String totalItem) {
        this.totalItem = totalItem;
    }

    public String getItemName1() {
        return itemName1;
    }

    public void setItemName1(String itemName1) {
        this.itemName1 = itemName1;
    }

    public String getItemQuantity1() {
        return itemQuantity1;
    }

    public void setItemQuantity1(String itemQuantity1) {
        this.itemQuantity1 = itemQuantity1;
    }

    public String getItemAmount1() {
        return itemAmount1;
    }

    public void setItemAmount1(String itemAmount1) {
        this.itemAmount1 = itemAmount1;
    }

    /**
     * Like every getter here, returns the stored reference as given; no URL format is checked.
     */
    public String getItemUrl1() {
        return itemUrl1;
    }

    public void setItemUrl1(String itemUrl1) {
        this.itemUrl1 = itemUrl1;
    }
}
