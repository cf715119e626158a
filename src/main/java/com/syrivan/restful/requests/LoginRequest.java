/*
 * Holds login credentials and device details, set once through the constructor; no method reads or
 * changes them afterwards. With no SerializedName, a default Gson would use each field name,
 * already snake_case, as its key.
 */
package com.syrivan.restful.requests;

public class LoginRequest {
    private String email;
    private String password;
    private String android_token;
    private String app_version;
    private String os_version;
    private String device_name;

    public LoginRequest(String email, String password, String android_token, String app_version, String os_version, String device_name) {
        this.email = email;
        this.password = password;
        this.android_token = android_token;
        this.app_version = app_version;
        this.os_version = os_version;
        this.device_name = device_name;
    }
}
