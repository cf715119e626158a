package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Statistics for a date: total shipping fee, number of orders generated and total money to
 * collect. Primitives, so a missing key reads as 0.
 */
public class StatictisResponse {

    @Expose
    @SerializedName(value = "total_pvc")
    private long totalPvc;

    @Expose
    @SerializedName(value = "generate")
    private int generate;

    @Expose
    @SerializedName(value = "money_collect")
    private long moneyCollect;

    public long getTotalPvc() {
        return totalPvc;
    }

    public int getGenerate() {
        return generate;
    }

    public long getMoneyCollect() {
        return moneyCollect;
    }
}
