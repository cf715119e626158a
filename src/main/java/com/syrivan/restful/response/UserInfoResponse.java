/*
 * Gson fills UserInfoResponse from the user-profile reply with one field per JSON key, and the
 * getters return the values unchanged.
 */
package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Profile of the signed-in user as shown for editing: id, full name, email, phone, address, ward
 * text and the city and district ids.
 */
public class UserInfoResponse {

    /**
     * id is boxed, so a reply without it leaves null here instead of 0.
     */
    @Expose
    @SerializedName(value = "id")
    private Integer id;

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
    @SerializedName(value = "address")
    private String address;

    /**
     * ward is stored as plain text, unlike the city and district, which arrive as ids.
     */
    @Expose
    @SerializedName(value = "ward")
    private String ward;

    /**
     * cityId and districtId are boxed Integers that stay null when their key is missing. Assigning
     * either to an int, such as a spinner selection, throws NullPointerException unless it is
     * checked first.
     */
    @Expose
    @SerializedName(value = "city_id")
    private Integer cityId;

    @Expose
    @SerializedName(value = "district_id")
    private Integer districtId;

    public Integer getId() {
        return id;
    }

    public String getFullname() {
        return fullname;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getWard() {
        return ward;
    }

    public Integer getCityId() {
        return cityId;
    }

    public Integer getDistrictId() {
        return districtId;
    }
}
