/*
 * Holds one withdrawal record (amount, bank account, request and payout times with their text
 * forms) and carries it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same sequence and with the same types, because a
 * Parcel is read by position. CREATOR is what the framework calls to rebuild an instance.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CrashHistory implements Parcelable{
    public String id;
    public String c_uid; // 申请提现人id成员
    public String bank_id; // 个人账户id
    public String bank_name;//提现账户名称
    public String bank_uname; //个人账户名称
    public double money;//提现金额
    public int type;//1表示已拒绝 2表示已提现
    public long ctime; //申请时间
    public long etime;//提现时间
    public String etime_str;//提现时间
    public String ctime_str;//申请时间
    public String status_str;//状态
    public int status;//状态


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write sequence differs from the declaration order: status follows type, and etime_str
     * precedes ctime_str. The Parcel constructor repeats exactly this sequence, so a new field
     * must be appended at the same spot in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.c_uid);
        dest.writeString(this.bank_id);
        dest.writeString(this.bank_name);
        dest.writeString(this.bank_uname);
        dest.writeDouble(this.money);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        dest.writeLong(this.ctime);
        dest.writeLong(this.etime);
        dest.writeString(this.etime_str);
        dest.writeString(this.ctime_str);
        dest.writeString(this.status_str);
    }

    public CrashHistory() {
    }

    CrashHistory(Parcel in) {
        this.id = in.readString();
        this.c_uid = in.readString();
        this.bank_id = in.readString();
        this.bank_name = in.readString();
        this.bank_uname = in.readString();
        this.money = in.readDouble();
        this.type = in.readInt();
        this.status = in.readInt();
        this.ctime = in.readLong();
        this.etime = in.readLong();
        this.etime_str = in.readString();
        this.ctime_str = in.readString();
        this.status_str = in.readString();
    }

    /**
     * This public static field is required; the Parcelable machinery looks it up by this name when
     * it unmarshals this class.
     */
    public static final Parcelable.Creator<CrashHistory> CREATOR = new CrashHistoryCreator();

    static final class CrashHistoryCreator implements Parcelable.Creator<CrashHistory> {
        @Override
        public CrashHistory createFromParcel(Parcel source) {
            return new CrashHistory(source);
        }

        @Override
        public CrashHistory[] newArray(int size) {
            return new CrashHistory[size];
        }
    }
}
