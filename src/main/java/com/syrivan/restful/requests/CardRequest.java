package com.syrivan.restful.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a top-up charged to a linked card: the amount, the transfer time in epoch seconds, the
 * cash-in type and the id of the linked card. amount and transfer_time are primitives and are
 * always sent.
 */
public class CardRequest {

    @Expose
    @SerializedName(value = "amount")
    private int amount;

    @Expose
    @SerializedName(value = "transfer_time")
    private long transferTime;

    @Expose
    @SerializedName(value = "type")
    private String type;

    @Expose
    @SerializedName(value = "linked_id")
    private Integer linkedId;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setTransferTime(long transferTime) {
        this.transferTime = transferTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLinkedId(Integer linkedId) {
        this.linkedId = linkedId;
    }
}
