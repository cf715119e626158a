package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One stored payment card of the user: its id (sent back as linked_id), the active flag (1 marks
 * the default card) and the masked card number.
 */
public class CardItemResponse {

    @Expose
    @SerializedName(value = "id")
    private Integer id;

    @Expose
    @SerializedName(value = "active")
    private Integer active;

    @Expose
    @SerializedName(value = "card_number")
    private String cardNumber;

    public Integer getId() {
        return id;
    }

    public Integer getActive() {
        return active;
    }

    public String getCardNumber() {
        return cardNumber;
    }
}
