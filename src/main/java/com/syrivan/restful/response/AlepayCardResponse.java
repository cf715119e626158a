package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One card linked through Alepay, as listed by linked-info: the masked card number, the bank
 * code, the payment method and the expiry month and year as text.
 */
public class AlepayCardResponse {

    @Expose
    @SerializedName(value = "card_number")
    private String cardNumber;

    @Expose
    @SerializedName(value = "bank_code")
    private String bankCode;

    @Expose
    @SerializedName(value = "payment_method")
    private String paymentMethod;

    @Expose
    @SerializedName(value = "card_expire_month")
    private String cardExpireMonth;

    @Expose
    @SerializedName(value = "card_expire_year")
    private String cardExpireYear;

    public String getCardNumber() {
        return cardNumber;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getCardExpireMonth() {
        return cardExpireMonth;
    }

    public String getCardExpireYear() {
        return cardExpireYear;
    }
}
