/*
 * Gson-mapped request pairing profile ids and an access token with device and app details and an
 * expires value, each field under the JSON key in its SerializedName; accessors pass values
 * through unchanged.
 */
package com.syrivan.restful.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SocialRequest {
    /**
     * profileGgId and profileId are separate keys, profile_gg_id and profile_id; either or both
     * may be set, and an unset one stays null and is dropped by default Gson.
     */
    @SerializedName(value = "profile_gg_id")
    @Expose
    private String profileGgId;

    @SerializedName(value = "access_token")
    @Expose
    private String accessToken;

    /**
     * The device fields use camelCase Java names mapped to snake_case keys, giving the same key
     * names that LoginRequest's fields carry.
     */
    @SerializedName(value = "android_token")
    @Expose
    private String androidToken;

    @SerializedName(value = "app_version")
    @Expose
    private String appVersion;

    @SerializedName(value = "os_version")
    @Expose
    private String osVersion;

    @SerializedName(value = "device_name")
    @Expose
    private String deviceName;

    /**
     * A String, so whatever text the caller gives is sent as a quoted JSON string, with no parsing
     * or unit applied here.
     */
    @SerializedName(value = "expires")
    @Expose
    private String expires;

    @SerializedName(value = "profile_id")
    @Expose
    private String profileId;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAndroidToken() {
        return androidToken;
    }

    public void setAndroidToken(String androidToken) {
        this.androidToken = androidToken;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public String getProfileGgId() {
        return profileGgId;
    }

    public void setProfileGgId(String profileGgId) {
        this.profileGgId = profileGgId;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }
}
