package com.syrivan.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One reconciliation record, all values as text: id, fees, COD, amounts, status ("1" or "2"),
 * note, payment method ("1" or other) and creation time in Unix seconds. Passed to the detail
 * screen as a Parcelable.
 */
public final class OjDoiSoat implements Parcelable {
    public String id;
    public String totalCharge;
    public String totalReceive;
    public String fee;
    public String cod;
    public String charge;
    public String paymentMethod;
    public String status;
    public String note;
    public String total;
    public String money;
    public String time;
    public String timeCreate;

    /**
     * The arguments follow the order-verify record: id, user_id, total charge, total receive,
     * total_fee, total_money_collect, balance_available, config_balance, balance, type_payment,
     * transaction_id, type, time_start, time_end, status, note, user, real_blance, time_create,
     * status_name. Only the values the screens show are kept: real_blance is both the list amount
     * (money) and the detail total, and time_create is both time and timeCreate.
     */
    public OjDoiSoat(String id, String userId, String totalCharge, String totalReceive, String fee,
                     String cod, String balanceAvailable, String configBalance, String balance,
                     String paymentMethod, String transactionId, String type, String timeStart,
                     String timeEnd, String status, String note, String user, String realBalance,
                     String timeCreate, String statusName) {
        this.id = id;
        this.totalCharge = totalCharge;
        this.totalReceive = totalReceive;
        this.fee = fee;
        this.cod = cod;
        this.charge = configBalance;
        this.paymentMethod = paymentMethod;
        this.status = status;
        this.note = note;
        this.total = realBalance;
        this.money = realBalance;
        this.time = timeCreate;
        this.timeCreate = timeCreate;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private OjDoiSoat(Parcel in) {
        id = in.readString();
        totalCharge = in.readString();
        totalReceive = in.readString();
        fee = in.readString();
        cod = in.readString();
        charge = in.readString();
        paymentMethod = in.readString();
        status = in.readString();
        note = in.readString();
        total = in.readString();
        money = in.readString();
        time = in.readString();
        timeCreate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(totalCharge);
        dest.writeString(totalReceive);
        dest.writeString(fee);
        dest.writeString(cod);
        dest.writeString(charge);
        dest.writeString(paymentMethod);
        dest.writeString(status);
        dest.writeString(note);
        dest.writeString(total);
        dest.writeString(money);
        dest.writeString(time);
        dest.writeString(timeCreate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OjDoiSoat> CREATOR = new Creator<OjDoiSoat>() {
        @Override
        public OjDoiSoat createFromParcel(Parcel in) {
            return new OjDoiSoat(in);
        }

        @Override
        public OjDoiSoat[] newArray(int size) {
            return new OjDoiSoat[size];
        }
    };
}
