/*
 * Gson fills one DropoffItemResponse from one post-office object of a reply by matching each JSON
 * key to its field through @SerializedName. The getters only hand back the stored values.
 */
package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One post office near a point: name, address, phone, coordinates, the courier id and name that
 * run it, and its distance in km as text.
 */
public class DropoffItemResponse {

    @Expose
    @SerializedName(value = "name")
    private String name;

    @Expose
    @SerializedName(value = "address")
    private String address;

    @Expose
    @SerializedName(value = "phone")
    private String phone;

    /**
     * lat and lng are primitive doubles, so a missing key reads as 0.0. A point at 0,0 therefore
     * looks the same as one with no coordinates.
     */
    @Expose
    @SerializedName(value = "lat")
    private double lat;

    @Expose
    @SerializedName(value = "lng")
    private double lng;

    /**
     * A missing courier_id reads as 0 rather than null.
     */
    @Expose
    @SerializedName(value = "courier_id")
    private int courierId;

    @Expose
    @SerializedName(value = "courier_name")
    private String courierName;

    /**
     * Distance is kept as the server's text. Parse it before sorting or comparing, because as text
     * "10" sorts before "9".
     */
    @Expose
    @SerializedName(value = "distance")
    private String distance;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getCourierId() {
        return courierId;
    }

    public String getCourierName() {
        return courierName;
    }

    public String getDistance() {
        return distance;
    }
}
