/*
 * Request with uid and access_token keys, created only through the nested Builder since the
 * constructor is private. Each build() call makes a new instance from the builder's current
 * values, so one builder can produce several requests.
 */
package com.syrivan.restful.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ZaloShopRequest {
    @SerializedName(value = "uid")
    @Expose
    private String uid;

    @SerializedName(value = "access_token")
    @Expose
    private String accessToken;

    /**
     * The two setters are independent, so their order here does not matter; a value never given to
     * the builder stays null.
     */
    private ZaloShopRequest(Builder builder) {
        setAccessToken(builder.accessToken);
        setUid(builder.uid);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    public static final class Builder {
        private String accessToken;
        private String uid;

        public Builder() {
        }

        /**
         * Copies both values, so a changed request can be built from an existing one while the
         * source stays as it was.
         */
        public Builder(ZaloShopRequest copy) {
            this.accessToken = copy.getAccessToken();
            this.uid = copy.getUid();
        }

        public final Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public final Builder uid(String uid) {
            this.uid = uid;
            return this;
        }

        public final ZaloShopRequest build() {
            return new ZaloShopRequest(this);
        }
    }
}
