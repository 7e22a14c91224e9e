/*
 * Represents one balance entry, either a transfer or a withdrawal according to type, with amounts
 * held as whole ints rather than the double that CrashHistory uses. JSON mapping fills serviceName
 * from a nested service object and s_user from a nested s_user object. Parceling writes the ints
 * and longs first, then the five leading strings, then the time strings and serviceName, and
 * finally the User. The Parcel constructor reads them in that same sequence.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvarex.json.mapping.annotation.JsonKey;
import com.ralvarex.json.mapping.annotation.JsonObjectField;

public class Income implements Parcelable {
    public String id;
    public String c_uid; // 申请提现人id成员
    public String s_uid; // 转让人ID
    public String order_id; // 转让  预约订单ID
    public String ali_id; // 提现  支付宝单号
    public int money;//提现金额  转让金额
    public int type; // 1表示转让 2表示提现
    public int status; //状态
    public long ctime; //产生时间
    public long etime; //结束时间
    public String ctime_str;
    public String etime_str;
    /**
     * The annotation takes the name key from under a service parent, so this flat string holds a
     * value that is nested in the JSON.
     */
    @JsonKey(name = "name", parent = "service")
    public String serviceName;
    @JsonObjectField(key = "s_user", className = "com.zenvavex.base.bean.User")
    public User s_user;


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Primitives, strings and the nested User are written in a fixed sequence that the Parcel
     * constructor mirrors one for one. Reordering either side shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.c_uid);
        dest.writeString(this.s_uid);
        dest.writeString(this.order_id);
        dest.writeString(this.ali_id);
        dest.writeInt(this.money);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        dest.writeLong(this.ctime);
        dest.writeLong(this.etime);
        dest.writeString(this.ctime_str);
        dest.writeString(this.etime_str);
        dest.writeString(this.serviceName);
        dest.writeParcelable(this.s_user, 0);
    }

    public Income() {
    }

    Income(Parcel in) {
        this.id = in.readString();
        this.c_uid = in.readString();
        this.s_uid = in.readString();
        this.order_id = in.readString();
        this.ali_id = in.readString();
        this.money = in.readInt();
        this.type = in.readInt();
        this.status = in.readInt();
        this.ctime = in.readLong();
        this.etime = in.readLong();
        this.ctime_str = in.readString();
        this.etime_str = in.readString();
        this.serviceName = in.readString();
        // Passing User's class loader lets readParcelable resolve the class name written by
        // writeParcelable. An s_user that was null when written comes back as null.
        this.s_user = in.readParcelable(User.class.getClassLoader());
    }

    public static final Parcelable.Creator<Income> CREATOR = new IncomeCreator();

    static final class IncomeCreator implements Parcelable.Creator<Income> {
        @Override
        public Income createFromParcel(Parcel source) {
            return new Income(source);
        }

        @Override
        public Income[] newArray(int size) {
            return new Income[size];
        }
    }
}
