package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One entry of a Google place's address_components: its long name and its type tags, such as
 * administrative_area_level_2 or postal_code.
 */
public class AddressComponent {

    @Expose
    @SerializedName(value = "long_name")
    private String longName;

    @Expose
    @SerializedName(value = "types")
    private List<String> types;

    public String getLongName() {
        return longName;
    }

    public List<String> getTypes() {
        return types;
    }
}
