package com.syrivan.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One order line of a statement: its id, tracking code (title), fee breakdown as JSON text
 * (detail), status name and amount (money). Passed to the detail screen as a Parcelable.
 */
public final class OjBangKe implements Parcelable {
    public String id;
    public String title;
    public String detail;
    public String status;
    public String money;

    /**
     * rowNumber is the 1-based position in the list and is not kept.
     */
    public OjBangKe(String id, String title, String detail, String status, String rowNumber, String money) {
        this.id = id;
        this.title = title;
        this.detail = detail;
        this.status = status;
        this.money = money;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private OjBangKe(Parcel in) {
        id = in.readString();
        title = in.readString();
        detail = in.readString();
        status = in.readString();
        money = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(detail);
        dest.writeString(status);
        dest.writeString(money);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OjBangKe> CREATOR = new Creator<OjBangKe>() {
        @Override
        public OjBangKe createFromParcel(Parcel in) {
            return new OjBangKe(in);
        }

        @Override
        public OjBangKe[] newArray(int size) {
            return new OjBangKe[size];
        }
    };
}
