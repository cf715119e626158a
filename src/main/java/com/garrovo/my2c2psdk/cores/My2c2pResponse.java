package com.garrovo.my2c2psdk.cores;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Payment result handed back in the "Response" extra. The status is a one-letter code ("A"
 * approved, "F" finished with the code below, "C" cancelled), the response code is the gateway's
 * code ("00", "001" and "000" mean paid) and the description is the text shown when the payment
 * failed. Every getter returns "" rather than null, so callers can compare without a null check.
 */
public class My2c2pResponse implements Parcelable {

    private String status = "";
    private String respCode = "";
    private String failReason = "";
    private String paymentChannel = "";

    public My2c2pResponse() {
    }

    protected My2c2pResponse(Parcel in) {
        this.status = nonNull(in.readString());
        this.respCode = nonNull(in.readString());
        this.failReason = nonNull(in.readString());
        this.paymentChannel = nonNull(in.readString());
    }

    public static final Creator<My2c2pResponse> CREATOR = new Creator<My2c2pResponse>() {
        @Override
        public My2c2pResponse createFromParcel(Parcel in) {
            return new My2c2pResponse(in);
        }

        @Override
        public My2c2pResponse[] newArray(int size) {
            return new My2c2pResponse[size];
        }
    };

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    public String getStatus() {
        return status;
    }

    /**
     * A null status is stored as "".
     */
    public void setStatus(String status) {
        this.status = nonNull(status);
    }

    public String getRespCode() {
        return respCode;
    }

    /**
     * Sets the response code read back by getRespCode. A null code is stored as "".
     */
    public void setCode(String code) {
        this.respCode = nonNull(code);
    }

    /**
     * The description is what getFailReason returns. A null description is stored as "".
     */
    public void setDescription(String description) {
        this.failReason = nonNull(description);
    }

    public String getFailReason() {
        return failReason;
    }

    /**
     * The channel the payment went through ("003" for a 123 over-the-counter payment); "" when
     * the gateway sent none.
     */
    public String getPaymentChannel() {
        return paymentChannel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in the Parcel constructor must match this write order.
        dest.writeString(status);
        dest.writeString(respCode);
        dest.writeString(failReason);
        dest.writeString(paymentChannel);
    }
}
