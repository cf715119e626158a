/*
 * Holds the sign-up values that Gson turns into the register body, each field paired with the
 * snake_case key in its @SerializedName. The nested Location is written as its own JSON object
 * under "location". Values go in through setters, as there is no constructor with arguments and no
 * getters. With Gson's default settings any field left unset stays null and is left out of the
 * JSON.
 */
package com.syrivan.restful.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Sign-up body for both register paths: identity and contact details, the push token, the
 * address text, either a password and refer code or a social access token with its profile id,
 * and the picked Location ids.
 */
public class RegisterRequest {

    @Expose
    @SerializedName(value = "identifier")
    private String identifier;

    @Expose
    @SerializedName(value = "fullname")
    private String fullname;

    @Expose
    @SerializedName(value = "email")
    private String email;

    @Expose
    @SerializedName(value = "phone")
    private String phone;

    @Expose
    @SerializedName(value = "android_token")
    private String androidToken;

    @Expose
    @SerializedName(value = "address")
    private String address;

    @Expose
    @SerializedName(value = "refer_code")
    private String referCode;

    @Expose
    @SerializedName(value = "password")
    private String password;

    @Expose
    @SerializedName(value = "access_token")
    private String accessToken;

    /**
     * profile_id and profile_gg_id are separate keys; setting one leaves the other unset.
     */
    @Expose
    @SerializedName(value = "profile_id")
    private String profileId;

    @Expose
    @SerializedName(value = "profile_gg_id")
    private String profileGgId;

    /**
     * Held as a String, so the expiry goes out as a JSON string even when it holds only digits.
     */
    @Expose
    @SerializedName(value = "expires")
    private String expires;

    /**
     * Written as a nested object; when never set it stays null and, under Gson defaults, no
     * location key is sent.
     */
    @Expose
    @SerializedName(value = "location")
    private Location location;

    /**
     * Each setter stores the value as given, with no trimming or checks, so any cleanup of input
     * has to happen before the call.
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAndroidToken(String androidToken) {
        this.androidToken = androidToken;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setReferCode(String referCode) {
        this.referCode = referCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setProfileGgId(String profileGgId) {
        this.profileGgId = profileGgId;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Country, city, district and ward ids of the sign-up address; 0 means not chosen.
     */
    public static class Location {

        /**
         * The ids are boxed Integers, so an explicit 0 is sent as 0 while an id never set stays
         * null and is dropped under Gson defaults.
         */
        @Expose
        @SerializedName(value = "country_id")
        private Integer countryId;

        @Expose
        @SerializedName(value = "city_id")
        private Integer cityId;

        @Expose
        @SerializedName(value = "district_id")
        private Integer districtId;

        @Expose
        @SerializedName(value = "ward_id")
        private Integer wardId;

        public void setCountryId(Integer countryId) {
            this.countryId = countryId;
        }

        public void setCityId(Integer cityId) {
            this.cityId = cityId;
        }

        public void setDistrictId(Integer districtId) {
            this.districtId = districtId;
        }

        public void setWardId(Integer wardId) {
            this.wardId = wardId;
        }
    }
}
