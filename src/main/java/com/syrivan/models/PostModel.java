package com.syrivan.models;

import org.json.JSONObject;

/**
 * A post office or warehouse that can be the sender or a drop-off point of an order. The province
 * fields carry the district: province is the district name and provinceId the district id.
 * Distance is kept as text in km, as the server sends it.
 */
public class PostModel {

    private int postId = 0;
    private String code = "";
    private String name = "";
    private String phoneNumber = "";
    private String address = "";
    private String city = "";
    private int cityId = 0;
    private String province = "";
    private int provinceId = 0;
    private int wardId = 0;
    private String zipcode = "";
    private String distance = "";
    private double lat = 0;
    private double lng = 0;

    /**
     * Every id 0, every string "" and both coordinates 0.
     */
    public PostModel() {

    }

    /**
     * Reads one post-office or warehouse entry. The keys are the ones the post-office lists read by
     * hand: id, bccode, name, phone, address, city_id, district_id, ward_id, distance and
     * district.district_name, plus city.city_name, zipcode, lat and lng.
     */
    public PostModel(JSONObject json) {
        setPostId(json.optInt("id", 0));
        setCode(json.optString("bccode", ""));
        setName(json.optString("name", ""));
        setPhoneNumber(json.optString("phone", ""));
        setAddress(json.optString("address", ""));
        setCityId(json.optInt("city_id", 0));
        JSONObject cityObject = json.optJSONObject("city");
        if (cityObject != null) {
            city = cityObject.optString("city_name", "");
        }
        // The district goes into the province fields. Warehouse entries name the district id
        // "province_id", which is read when "district_id" is absent.
        JSONObject district = json.optJSONObject("district");
        if (district != null) {
            setProvince(district.optString("district_name", ""));
        }
        setProvinceId(json.optInt("district_id", json.optInt("province_id", 0)));
        setWardId(json.optInt("ward_id", 0));
        zipcode = json.optString("zipcode", "");
        lat = json.optDouble("lat", 0);
        lng = json.optDouble("lng", 0);
        // "0" rather than "" when absent, because some lists parse the distance as a number.
        setDistance(json.optString("distance", "0"));
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getWardId() {
        return wardId;
    }

    public void setWardId(int wardId) {
        this.wardId = wardId;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
