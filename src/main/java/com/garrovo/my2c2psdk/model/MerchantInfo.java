/*
 * Root Gson model of the merchant-detail response. The JSON's "merchantDetailRes" object is read
 * into a private inner MerchantDetail, and each public getter forwards to it, so callers see one
 * flat object. MerchantPaymentOption takes getOptions() from here to decide which payment types to
 * build.
 */
package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

public class MerchantInfo {

    public Merchant getMerchant() {
        return getMerchantDetail().getMerchant();
    }

    public Options getOptions() {
        return getMerchantDetail().getOptions();
    }

    public Payment getPayment() {
        return getMerchantDetail().getPayment();
    }

    public String getResCode() {
        return getMerchantDetail().getResCode();
    }

    public String getResDesc() {
        return getMerchantDetail().getResDesc();
    }

    public String getTimestamp() {
        return getMerchantDetail().getTimestamp();
    }

    public String getVersion() {
        return getMerchantDetail().getVersion();
    }

    /**
     * Each public getter goes through here. If the response had no "merchantDetailRes", this
     * returns null and every forwarding getter throws NullPointerException.
     */
    private MerchantDetail getMerchantDetail() {
        return mMerchantDetail;
    }

    @SerializedName("merchantDetailRes")
    private MerchantDetail mMerchantDetail;

    /**
     * Its private constructor means no code outside MerchantInfo can create one.
     */
    class MerchantDetail {

        private MerchantDetail() {}

        public Merchant getMerchant() {
            return mMerchant;
        }

        public Options getOptions() {
            return mOptions;
        }

        public Payment getPayment() {
            return mPayment;
        }

        public String getResCode() {
            return mResCode;
        }

        public String getResDesc() {
            return mResDesc;
        }

        public String getTimestamp() {
            return mTimestamp;
        }

        public String getVersion() {
            return mVersion;
        }

        @SerializedName("merchant")
        private Merchant mMerchant;

        @SerializedName("options")
        private Options mOptions;

        @SerializedName("payment")
        private Payment mPayment;

        /**
         * The result code and description are kept as raw strings; nothing in this class checks
         * them before the other getters are used.
         */
        @SerializedName("resCode")
        private String mResCode;

        @SerializedName("resDesc")
        private String mResDesc;

        @SerializedName("timestamp")
        private String mTimestamp;

        @SerializedName("version")
        private String mVersion;
    }

}
