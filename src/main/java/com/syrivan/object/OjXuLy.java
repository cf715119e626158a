package com.syrivan.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One order that needs handling. processType picks the actions ("41" delivery, "15" pickup,
 * "OVERWEIGHT"); address, statusInfo, orderDetail and contactInfo are JSON objects as text
 * (contactInfo may be "null"), journey a JSON array as text and createdTime Unix seconds. Every
 * field starts as "".
 */
public final class OjXuLy implements Parcelable {
    public String processType = "";
    public String scCode = "";
    public String trackingCode = "";
    public String toName = "";
    public String toPhone = "";
    public String address = "";
    public String statusInfo = "";
    public String journey = "";
    public String orderDetail = "";
    public String createdTime = "";
    public String contactInfo = "";
    public String statusCode = "";
    public String courier = "";

    public OjXuLy() {
    }

    /**
     * The arguments follow the order-process record. The tracking code fills both scCode and
     * trackingCode; to_order_address is address, meta_status statusInfo, pipe_journey journey,
     * time_create createdTime, status statusCode, courier_id courier and postman contactInfo. The
     * other arguments (the blank ones, id, order_status, product_name, time_update, to_address_id,
     * to_email, total_amount, total_weight, verify_id, num_delivery, over_weight) are not kept.
     */
    public OjXuLy(String blank1, String id, String orderDetail, String orderStatus, String productName,
                  String blank6, String timeCreate, String timeUpdate, String toAddressId, String toEmail,
                  String toName, String toPhone, String totalAmount, String totalWeight,
                  String trackingCode, String verifyId, String blank17, String toOrderAddress,
                  String metaStatus, String courierId, String status, String blank22, String blank23,
                  String pipeJourney, String numDelivery, String overWeight, String processType,
                  String postman) {
        this.orderDetail = orderDetail;
        this.createdTime = timeCreate;
        this.toName = toName;
        this.toPhone = toPhone;
        this.scCode = trackingCode;
        this.trackingCode = trackingCode;
        this.address = toOrderAddress;
        this.statusInfo = metaStatus;
        this.courier = courierId;
        this.statusCode = status;
        this.journey = pipeJourney;
        this.processType = processType;
        this.contactInfo = postman;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private OjXuLy(Parcel in) {
        processType = in.readString();
        scCode = in.readString();
        trackingCode = in.readString();
        toName = in.readString();
        toPhone = in.readString();
        address = in.readString();
        statusInfo = in.readString();
        journey = in.readString();
        orderDetail = in.readString();
        createdTime = in.readString();
        contactInfo = in.readString();
        statusCode = in.readString();
        courier = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(processType);
        dest.writeString(scCode);
        dest.writeString(trackingCode);
        dest.writeString(toName);
        dest.writeString(toPhone);
        dest.writeString(address);
        dest.writeString(statusInfo);
        dest.writeString(journey);
        dest.writeString(orderDetail);
        dest.writeString(createdTime);
        dest.writeString(contactInfo);
        dest.writeString(statusCode);
        dest.writeString(courier);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OjXuLy> CREATOR = new Creator<OjXuLy>() {
        @Override
        public OjXuLy createFromParcel(Parcel in) {
            return new OjXuLy(in);
        }

        @Override
        public OjXuLy[] newArray(int size) {
            return new OjXuLy[size];
        }
    };
}
