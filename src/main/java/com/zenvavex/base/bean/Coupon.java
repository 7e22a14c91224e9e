/*
 * Coupon record with ids, an int money amount, a long etime, a status, and display strings. It is
 * parcelled as 12 values in a fixed order that the package-private Parcel constructor reads back.
 * ENABLE is the one status value declared here. serviceName flattens a nested JSON object into a
 * single string.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvarex.json.parse.annotation.JsonNestedField;

public class Coupon implements Parcelable {

    public final static int ENABLE = 1;
    public long id;
    public String vno;
    public String uid;
    public int money;
    public long serv_id;
    public long etime;
    public int status;
    public String desc;
    public String stime_str;
    public String etime_str;
    public String utime_str;
    /**
     * key and parent name a nested JSON path, so for {"service":{"name":"X"}} the value "X" goes
     * into serviceName. No field here keeps the service object itself.
     */
    @JsonNestedField(key = "name", parent = "service")
    public String serviceName;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.vno);
        dest.writeString(this.uid);
        dest.writeInt(this.money);
        dest.writeLong(this.serv_id);
        dest.writeLong(this.etime);
        dest.writeInt(this.status);
        // desc is written after the three date strings rather than in declaration order, and the
        // constructor reads it at this same position.
        dest.writeString(this.stime_str);
        dest.writeString(this.etime_str);
        dest.writeString(this.utime_str);
        dest.writeString(this.desc);
        dest.writeString(this.serviceName);
    }

    public Coupon() {
    }

    /**
     * Package-private, so outside code reaches it only through CREATOR.
     */
    Coupon(Parcel in) {
        this.id = in.readLong();
        this.vno = in.readString();
        this.uid = in.readString();
        this.money = in.readInt();
        this.serv_id = in.readLong();
        this.etime = in.readLong();
        this.status = in.readInt();
        this.stime_str = in.readString();
        this.etime_str = in.readString();
        this.utime_str = in.readString();
        this.desc = in.readString();
        this.serviceName = in.readString();
    }

    public static final Parcelable.Creator<Coupon> CREATOR = new CouponCreator();

    static final class CouponCreator implements Parcelable.Creator<Coupon> {
        @Override
        public Coupon createFromParcel(Parcel source) {
            return new Coupon(source);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    }
}
