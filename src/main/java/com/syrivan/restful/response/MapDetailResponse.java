package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The result object of a Google place-details reply: the address components and the geometry.
 */
public class MapDetailResponse {

    @Expose
    @SerializedName(value = "address_components")
    private List<AddressComponent> addressComponents;

    @Expose
    @SerializedName(value = "geometry")
    private Geometry geometry;

    public List<AddressComponent> getAddressComponents() {
        return addressComponents;
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
