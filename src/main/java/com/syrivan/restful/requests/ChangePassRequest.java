package com.syrivan.restful.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the password change: the user id, the current password, the new password twice and
 * the confirmation code. All values are Strings and go out exactly as set.
 */
public class ChangePassRequest {

    @Expose
    @SerializedName(value = "id")
    private String id;

    @Expose
    @SerializedName(value = "password_current")
    private String passwordCurrent;

    @Expose
    @SerializedName(value = "password_new")
    private String passwordNew;

    @Expose
    @SerializedName(value = "password_verify")
    private String passwordVerify;

    @Expose
    @SerializedName(value = "code")
    private String code;

    public void setId(String id) {
        this.id = id;
    }

    public void setPasswordCurrent(String passwordCurrent) {
        this.passwordCurrent = passwordCurrent;
    }

    public void setPasswordNew(String passwordNew) {
        this.passwordNew = passwordNew;
    }

    public void setPasswordVerify(String passwordVerify) {
        this.passwordVerify = passwordVerify;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
