package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One hit of the address keyword search. The address itself sits under the search engine's
 * "_source" object: district name and id, city id and full address text.
 */
public class SearchAddressItemResponse {

    @Expose
    @SerializedName(value = "_source")
    private Source source;

    public Source getSource() {
        return source;
    }

    /**
     * The district a hit points to and its full address text.
     */
    public static class Source {

        @Expose
        @SerializedName(value = "district_name")
        private String districtName;

        @Expose
        @SerializedName(value = "district_id")
        private int districtId;

        @Expose
        @SerializedName(value = "city_id")
        private Integer cityId;

        @Expose
        @SerializedName(value = "full_address")
        private String fullAddress;

        public String getDistrictName() {
            return districtName;
        }

        public int getDistrictId() {
            return districtId;
        }

        public Integer getCityId() {
            return cityId;
        }

        public String getFullAddress() {
            return fullAddress;
        }
    }
}
