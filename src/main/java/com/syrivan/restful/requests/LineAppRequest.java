package com.syrivan.restful.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body that connects or removes a LINE account: the LINE profile id, plus either the LINE
 * access token (connect) or the action "remove". Unset values are left out of the JSON.
 */
public class LineAppRequest {

    @Expose
    @SerializedName(value = "profile_line_id")
    private String profileLineId;

    @Expose
    @SerializedName(value = "access_token")
    private String accessToken;

    @Expose
    @SerializedName(value = "action")
    private String action;

    public void setProfileLineId(String profileLineId) {
        this.profileLineId = profileLineId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
