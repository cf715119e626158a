/*
 * Builds one courier's shipping quote from a server JSON object: id, name, lead-time text,
 * description, logo, pickup money, and charges taken from a nested fee block. Every read uses opt
 * calls, so a missing key leaves its field at 0 or "" instead of throwing. After construction the
 * getters and setters only store and return values, with no checks between fields.
 */
package com.syrivan.models;

import org.json.JSONObject;

public class CourierModel {

    private long cod = 0;
    private long protect = 0;
    private long collect = 0;
    private long pvc = 0;
    private Integer courierId = 0;
    private String courierName = "";
    private String leadTime = "";
    private String description = "";
    private String logo = "";
    private long moneyPickup = 0;
    private long discount_pvc = 0;

    /**
     * Key names must match the server JSON exactly as written; for example, the lead time comes
     * from "leatime_str". A null json throws NullPointerException.
     */
    public CourierModel(JSONObject json){

        setCourierId(json.optInt("courier_id", 0));
        setCourierName( json.optString("courier_name", "") );
        setLeadTime(json.optString("leatime_str", ""));
        setDescription(json.optString("courier_description", ""));
        // "logo" wins whenever it is present, even if empty. "courier_logo" is read only when
        // "logo" is absent, and with neither key the logo stays "".
        if(json.has("logo")){
            setLogo(json.optString("logo", ""));
        }else if(json.has("courier_logo")){
            setLogo(json.optString("courier_logo", ""));
        }
        setMoneyPickup( json.optLong("money_pickup", 0) );
        // Only the presence of "fee" is checked, so its value must be a JSON object; otherwise fee
        // is null and the next line throws.
        if(json.has("fee")){
            JSONObject fee = json.optJSONObject("fee");
            setPvc( fee.optLong("pvc", 0));
            setCollect( fee.optLong("collect", 0));
            // Discount and vas are optional: {"fee":{"pvc":30000,"vas":{"cod":5000}}} gives pvc
            // 30000 and cod 5000, with collect, protect and discount at 0. Protect is read from
            // the key "protected".
            JSONObject discount = fee.optJSONObject("discount");
            if(discount != null){
                setDiscountPvc(discount.optLong("pvc", 0));
            }
            JSONObject vas = fee.optJSONObject("vas");
            if(vas != null){
                setCod( vas.optLong("cod", 0));
                setProtect( vas.optLong("protected", 0));
            }

        }
    }

    public long getCod() {
        return cod;
    }

    public void setCod(long cod) {
        this.cod = cod;
    }

    public long getProtect() {
        return protect;
    }

    public void setProtect(long protect) {
        this.protect = protect;
    }

    public long getCollect() {
        return collect;
    }

    public void setCollect(long collect) {
        this.collect = collect;
    }

    public long getPvc() {
        return pvc;
    }

    public void setPvc(long pvc) {
        this.pvc = pvc;
    }

    public Integer getCourierId() {
        return courierId;
    }

    public void setCourierId(Integer courierId) {
        this.courierId = courierId;
    }

    public String getCourierName() {
        return courierName;
    }

    public void setCourierName(String courierName) {
        this.courierName = courierName;
    }

    public String getLeadTime() {
        return leadTime;
    }

    public void setLeadTime(String leadTime) {
        this.leadTime = leadTime;
    }

    /**
     * Trims surrounding whitespace, so "  Fast " is stored as "Fast"; a null argument throws
     * NullPointerException.
     */
    public void setDescription(String description) {
        this.description = description.trim();
    }

    public String getDescription() {
        return description;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo() {
        return logo;
    }

    public void setMoneyPickup(long moneyPickup) {
        this.moneyPickup = moneyPickup;
    }

    public long getMoneyPickup() {
        return moneyPickup;
    }

    public void setDiscountPvc(long discount_pvc) {
        this.discount_pvc = discount_pvc;
    }

    public long getDiscountPvc() {
        return discount_pvc;
    }
}
