/*
 * Generic envelope that Gson fills from a JSON reply: a status message, an error flag and error
 * text, a typed data payload, paging totals, a new-record flag and a nested block of per-status
 * counts. Every field is a reference type, so any key missing from the JSON leaves its field null
 * rather than 0 or false. When Gson is built to require @Expose, only annotated fields are read or
 * written, and every field here carries it.
 */
package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResponse<T> {

    /**
     * Per-status counters read from the "count_group" object, one Integer per upper-case key; a
     * status the reply leaves out stays null, not 0. As a non-static inner class it belongs to an
     * enclosing BaseResponse, so code outside the class that builds one must write
     * outerInstance.new CountGroup().
     */
    public class CountGroup {

        @Expose
        @SerializedName(value = "PICKING_STATUS")
        private Integer pICKINGSTATUS;

        @Expose
        @SerializedName(value = "DELIVERING_STATUS")
        private Integer dELIVERINGSTATUS;

        @Expose
        @SerializedName(value = "WAITING_ACCEPT_STATUS")
        private Integer wAITINGACCEPTSTATUS;

        @Expose
        @SerializedName(value = "DELIVERED_STATUS")
        private Integer dELIVEREDSTATUS;

        @Expose
        @SerializedName(value = "RETURN")
        private Integer rETURN;

        @Expose
        @SerializedName(value = "CANCEL_STATUS")
        private Integer cANCELSTATUS;

        /**
         * ALL_STATUS is its own key, read as sent; nothing here adds up the other counters to get
         * it or checks it against them.
         */
        @Expose
        @SerializedName(value = "ALL_STATUS")
        private Integer aLLSTATUS;

        public Integer getPICKINGSTATUS() {
            return pICKINGSTATUS;
        }

        public void setPICKINGSTATUS(Integer pICKINGSTATUS) {
            this.pICKINGSTATUS = pICKINGSTATUS;
        }

        public Integer getDELIVERINGSTATUS() {
            return dELIVERINGSTATUS;
        }

        public void setDELIVERINGSTATUS(Integer dELIVERINGSTATUS) {
            this.dELIVERINGSTATUS = dELIVERINGSTATUS;
        }

        public Integer getWAITINGACCEPTSTATUS() {
            return wAITINGACCEPTSTATUS;
        }

        public void setWAITINGACCEPTSTATUS(Integer wAITINGACCEPTSTATUS) {
            this.wAITINGACCEPTSTATUS = wAITINGACCEPTSTATUS;
        }

        public Integer getDELIVEREDSTATUS() {
            return dELIVEREDSTATUS;
        }

        public void setDELIVEREDSTATUS(Integer dELIVEREDSTATUS) {
            this.dELIVEREDSTATUS = dELIVEREDSTATUS;
        }

        public Integer getRETURN() {
            return rETURN;
        }

        public void setRETURN(Integer rETURN) {
            this.rETURN = rETURN;
        }

        public Integer getCANCELSTATUS() {
            return cANCELSTATUS;
        }

        public void setCANCELSTATUS(Integer cANCELSTATUS) {
            this.cANCELSTATUS = cANCELSTATUS;
        }

        public Integer getALLSTATUS() {
            return aLLSTATUS;
        }

        public void setALLSTATUS(Integer aLLSTATUS) {
            this.aLLSTATUS = aLLSTATUS;
        }

    }

    @Expose
    @SerializedName(value = "message")
    private String message;

    @Expose
    @SerializedName(value = "error_message")
    private String errorMessage;

    /**
     * Boolean wrapper, so it has three states: true, false, and null when "error" is absent.
     * Unboxing a null value in an if-condition throws NullPointerException, so test for null
     * first.
     */
    @Expose
    @SerializedName(value = "error")
    private Boolean error;

    /**
     * Because of type erasure, Gson can only build data as T when it is given the full
     * parameterized type, for example a TypeToken for BaseResponse<SomeType>. Deserializing with
     * the raw BaseResponse class leaves data as Gson's default maps and lists instead.
     */
    @Expose
    @SerializedName(value = "data")
    private T data;

    @Expose
    @SerializedName(value = "count_group")
    private CountGroup countGroup;

    /**
     * total and totalPage are both read straight from the reply; nothing here works out one from
     * the other or checks that they match.
     */
    @Expose
    @SerializedName(value = "total")
    private Integer total;

    @Expose
    @SerializedName(value = "total_page")
    private Integer totalPage;

    /**
     * The getter and setter are getIsNew and setIsNew, not isNew; the value is null when the key
     * is missing.
     */
    @Expose
    @SerializedName(value = "isNew")
    private Boolean isNew;

    public Boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

    public Integer getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(Integer totalPage) {
        this.totalPage = totalPage;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public CountGroup getCountGroup() {
        return countGroup;
    }

    public void setCountGroup(CountGroup countGroup) {
        this.countGroup = countGroup;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Boolean getError() {
        return error;
    }

    public void setError(Boolean error) {
        this.error = error;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

}
