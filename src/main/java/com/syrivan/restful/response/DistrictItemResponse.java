/*
 * Holds one district entry: the ids and names of a city and a district, local-name variants and a
 * zip code. There are two ways to fill it. Gson uses the no-argument constructor and the
 * @SerializedName keys, so a missing key gives null. The JSONObject constructor reads the same
 * keys through org.json and gives 0 or "" instead.
 */
package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class DistrictItemResponse {

    @Expose
    @SerializedName(value = "city_id")
    private Integer cityId;

    @Expose
    @SerializedName(value = "district_id")
    private Integer districtId;

    @Expose
    @SerializedName(value = "city_name")
    private String cityName;

    @Expose
    @SerializedName(value = "district_name")
    private String districtName;

    @Expose
    @SerializedName(value = "city_name_local")
    private String cityNameLocal;

    @Expose
    @SerializedName(value = "zip_code")
    private String zipCode;

    @Expose
    @SerializedName(value = "district_name_local")
    private String districtNameLocal;

    public String getDistrictNameLocal() {
        return districtNameLocal;
    }

    public void setDistrictNameLocal(String districtNameLocal) {
        this.districtNameLocal = districtNameLocal;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public Integer getDistrictId() {
        return districtId;
    }

    public void setDistrictId(Integer districtId) {
        this.districtId = districtId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getCityNameLocal() {
        return cityNameLocal;
    }

    public void setCityNameLocal(String cityNameLocal) {
        this.cityNameLocal = cityNameLocal;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * Empty constructor kept for Gson and for callers that set fields one by one; every field
     * starts null.
     */
    public DistrictItemResponse() {

    }

    /**
     * Reads the same seven keys by hand and never leaves a field null. optInt gives 0 when a key
     * is missing or its value is not a number, and it converts numeric text, so {"city_id":"79"}
     * gives cityId 79. optString gives "" for a missing key. So with this constructor a missing
     * district shows up as districtId 0, while Gson would give null.
     */
    public DistrictItemResponse(JSONObject object) {
        setCityId(object.optInt("city_id", 0));
        setCityName(object.optString("city_name", ""));
        setCityNameLocal(object.optString("city_name_local", ""));
        setDistrictId(object.optInt("district_id", 0));
        setDistrictName(object.optString("district_name", ""));
        setDistrictNameLocal(object.optString("district_name_local", ""));
        setZipCode(object.optString("zip_code", ""));
    }

}
