package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Google geocode reply: the status text ("OK" on success) and the matching results, each with
 * a formatted address and a geometry location. The nested types can also be built by hand to
 * wrap a known point.
 */
public class SearchAddressResponse {

    @Expose
    @SerializedName(value = "status")
    private String status;

    @Expose
    @SerializedName(value = "results")
    private ArrayList<Result> results;

    public String getStatus() {
        return status;
    }

    public ArrayList<Result> getResults() {
        return results;
    }

    /**
     * One geocode match: its formatted address and geometry.
     */
    public static class Result {

        @Expose
        @SerializedName(value = "formatted_address")
        private String formattedAddress;

        @Expose
        @SerializedName(value = "geometry")
        private Geometry geometry;

        public String getFormattedAddress() {
            return formattedAddress;
        }

        public Geometry getGeometry() {
            return geometry;
        }

        public void setGeometry(Geometry geometry) {
            this.geometry = geometry;
        }
    }

    /**
     * Geometry of a match: its location point.
     */
    public static class Geometry {

        @Expose
        @SerializedName(value = "location")
        private Location location;

        public Location getLocation() {
            return location;
        }

        public void setLocation(Location location) {
            this.location = location;
        }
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

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }
}
