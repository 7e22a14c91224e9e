/*
 * Records one status change of an order: the log id, the owning order id, the new status, the
 * acting user and the time in numeric and text form. It is parceled and rebuilt field by field.
 * OrderDetail keeps these entries in its logs list and reads them with this class's CREATOR.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderLog implements Parcelable {
    public long id; // 日志id
    public long OrderLog_id; // 所属预约单id
    public int status;/**服务状态(见Order中的常量)**/
    public long uid; // 操作人用户uid
    public long ctime;/**创建时间**/
    public String ctime_str;/**创建时间**/
    public String statname;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.OrderLog_id);
        dest.writeInt(this.status);
        dest.writeLong(this.uid);
        dest.writeLong(this.ctime);
        // statname is written before ctime_str, the reverse of declaration order. The constructor
        // reads them in this same order, so each string lands in the right field.
        dest.writeString(this.statname);
        dest.writeString(this.ctime_str);
    }

    public OrderLog() {
    }

    OrderLog(Parcel in) {
        this.id = in.readLong();
        this.OrderLog_id = in.readLong();
        this.status = in.readInt();
        this.uid = in.readLong();
        this.ctime = in.readLong();
        this.statname = in.readString();
        this.ctime_str = in.readString();
    }

    public static final Parcelable.Creator<OrderLog> CREATOR = new OrderLogCreator();

    static final class OrderLogCreator implements Parcelable.Creator<OrderLog> {
        @Override
        public OrderLog createFromParcel(Parcel source) {
            return new OrderLog(source);
        }

        @Override
        public OrderLog[] newArray(int size) {
            return new OrderLog[size];
        }
    }
}
