package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One warehouse (pickup inventory) of the user: id, name, contact name and phone, address and full
 * address, zipcode, city and province ids with their nested district and city names, coordinates
 * and the active flag (1 = active). It is also passed between screens as Gson JSON.
 */
public class InventoryItemResponse {

    @Expose
    @SerializedName(value = "id")
    private Integer id;

    @Expose
    @SerializedName(value = "name")
    private String name;

    @Expose
    @SerializedName(value = "user_name")
    private String userName;

    @Expose
    @SerializedName(value = "phone")
    private String phone;

    @Expose
    @SerializedName(value = "address")
    private String address;

    @Expose
    @SerializedName(value = "address_full")
    private String addressFull;

    @Expose
    @SerializedName(value = "zipcode")
    private String zipcode;

    @Expose
    @SerializedName(value = "city_id")
    private Integer cityId;

    @Expose
    @SerializedName(value = "province_id")
    private Integer provinceId;

    @Expose
    @SerializedName(value = "district")
    private District district;

    @Expose
    @SerializedName(value = "city")
    private City city;

    @Expose
    @SerializedName(value = "lat")
    private Double lat;

    @Expose
    @SerializedName(value = "lng")
    private Double lng;

    @Expose
    @SerializedName(value = "active")
    private int active;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getAddressFull() {
        return addressFull;
    }

    public String getZipcode() {
        return zipcode;
    }

    public Integer getCityId() {
        return cityId;
    }

    public Integer getProvinceId() {
        return provinceId;
    }

    public District getDistrict() {
        return district;
    }

    public City getCity() {
        return city;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public int getActive() {
        return active;
    }

    /**
     * The warehouse's district, by name.
     */
    public static class District {

        @Expose
        @SerializedName(value = "district_name")
        private String districtName;

        public String getDistrictName() {
            return districtName;
        }
    }

    /**
     * The warehouse's city, by name.
     */
    public static class City {

        @Expose
        @SerializedName(value = "city_name")
        private String cityName;

        public String getCityName() {
            return cityName;
        }
    }
}
