/*
 * Maps a reply with a profile id and a name from the JSON keys profile_line_id and name. Both are
 * Strings and null when their key is missing.
 */
package com.syrivan.restful.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LineAppResponse {

    @Expose
    @SerializedName(value = "profile_line_id")
    private String profileLineId;

    @Expose
    @SerializedName(value = "name")
    private String name;

    public String getProfileLineId() {
        return profileLineId;
    }

    public void setProfileLineId(String profileLineId) {
        this.profileLineId = profileLineId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
