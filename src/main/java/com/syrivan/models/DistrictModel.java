/*
 * Holds one district with its parent city, local-language names, full address texts and zip code.
 * The empty constructor leaves ids at 0 and text at "". The JSON constructor fills each field from
 * its same-named key, using those defaults when a key is missing. There are no setters, so values
 * are fixed once constructed.
 */
package com.syrivan.models;

import org.json.JSONObject;

public class DistrictModel {

    private long city_id = 0;
    private String city_name = "";
    private String city_name_local = "";
    private long district_id = 0;
    private String district_name = "";
    private String district_name_local = "";
    private String full_address = "";
    private String full_address_local = "";
    private String zip_code = "";

    public DistrictModel(){

    }
    /**
     * Ids are read as long, so values beyond the int range still fit; a null json throws
     * NullPointerException.
     */
    public DistrictModel(JSONObject json){
        city_id = json.optLong("city_id", 0);
        city_name = json.optString("city_name", "");
        city_name_local = json.optString("city_name_local", "");
        district_id = json.optLong("district_id", 0);
        district_name = json.optString("district_name", "");
        district_name_local = json.optString("district_name_local", "");
        full_address = json.optString("full_address", "");
        full_address_local = json.optString("full_address_local", "");
        zip_code = json.optString("zip_code", "");
    }

    public long getCityId() {
        return city_id;
    }

    public String getCityName() {
        return city_name;
    }

    public String getCityNameLocal() {
        return city_name_local;
    }

    public long getDistrictId() {
        return district_id;
    }

    public String getDistrictName() {
        return district_name;
    }

    public String getDistrictNameLocal() {
        return district_name_local;
    }

    public String getFullAddress() {
        return full_address;
    }

    public String getFullAddressLocal() {
        return full_address_local;
    }

    public String getZipCode() {
        return zip_code;
    }
}
