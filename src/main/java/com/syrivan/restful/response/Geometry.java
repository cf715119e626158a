package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The geometry object of a Google place: its location point.
 */
public class Geometry {

    @Expose
    @SerializedName(value = "location")
    private Location location;

    public Location getLocation() {
        return location;
    }

    /**
     * A latitude and longitude in degrees.
     */
    public static class Location {

        @Expose
        @SerializedName(value = "lat")
        private double lat;

        @Expose
        @SerializedName(value = "lng")
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
