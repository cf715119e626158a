package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Unwrapped app-version reply: the minimum and the latest version as dotted text, the store link
 * and the update option (0 or another value).
 */
public class VersionResponse {

    @Expose
    @SerializedName(value = "min_version")
    private String minVersion;

    @Expose
    @SerializedName(value = "version")
    private String version;

    @Expose
    @SerializedName(value = "link")
    private String link;

    @Expose
    @SerializedName(value = "option")
    private int option;

    public String getMinVersion() {
        return minVersion;
    }

    public String getVersion() {
        return version;
    }

    public String getLink() {
        return link;
    }

    public int getOption() {
        return option;
    }
}
