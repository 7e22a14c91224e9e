/*
 * Models a booking order that links a requesting user (c_uid/c_user) and a provider (s_uid/s_user)
 * to a service, with status codes taken from the constants declared here. JSON mapping builds the
 * nested User and ServiceBean objects from the annotated keys. Parceling writes the ids, price,
 * status, times and number, then stime, then the two users and the service. The Parcel constructor
 * reads them in that order. OrderDetail.createOrder also produces instances of this class.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvarex.json.mapping.annotation.JsonObjectField;

public class Order implements Parcelable {
    /**
     * The status codes run 1 to 6 and then jump to 9. As a result, a range check such as status <=
     * CANCELED does not cover SUIT.
     */
    public static final int WAIT_FOR_PAYMENT = 1;//等待付款
    public static final int WAIT_FOR_DELIVER =2;//等待服务
    public static final int WAIT_FOR_CONFRIM= 3;//等待确认
    public static final int WAIT_FOR_COMMENT= 4;//等待评价
    public static final int FINISHED= 5;//完成
    public static final int CANCELED = 6;//已取消
    public static final int SUIT = 9;//纠纷
    public long id; // 预约单id
    public long rec_id; // 预约需求id
    public long res_id; // 预约响应id
    public int price;
    public long s_uid; // 服务提供者用户id
    public long c_uid; // 预约请求用户id
    public long ctime;/**创建时间**/
    public String stime;/**服务时间**/
    @JsonObjectField(key = "c_user", className = "com.zenvavex.base.bean.User")
    public User c_user;
    @JsonObjectField(key = "s_user", className = "com.zenvavex.base.bean.User")
    public User s_user;
    public int status;/**服务状态(见上方常量)**/
    @JsonObjectField(key = "service", className = "com.zenvavex.base.bean.ServiceBean")
    public ServiceBean service;
    public int serv_id;
    public long number;/**服务的id号**/
    public String statname;/**状态的具体描述**/

    public Order() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * status is written right after c_uid and before ctime, out of declaration order. The
     * constructor reads it at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.rec_id);
        dest.writeLong(this.res_id);
        dest.writeInt(this.price);
        dest.writeLong(this.s_uid);
        dest.writeLong(this.c_uid);
        dest.writeInt(this.status);
        dest.writeLong(this.ctime);
        dest.writeLong(this.number);
        dest.writeString(this.stime);
        // Each nested object is prefixed with its class name, so the reader can rebuild it, or
        // return null for a field that was null.
        dest.writeParcelable(this.c_user, 0);
        dest.writeParcelable(this.s_user, 0);
        dest.writeParcelable(this.service, 0);
    }

    Order(Parcel in) {
        this.id = in.readLong();
        this.rec_id = in.readLong();
        this.res_id = in.readLong();
        this.price = in.readInt();
        this.s_uid = in.readLong();
        this.c_uid = in.readLong();
        this.status = in.readInt();
        this.ctime = in.readLong();
        this.number = in.readLong();
        this.stime = in.readString();
        this.c_user = in.readParcelable(User.class.getClassLoader());
        this.s_user = in.readParcelable(User.class.getClassLoader());
        this.service = in.readParcelable(ServiceBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<Order> CREATOR = new OrderCreator();

    static final class OrderCreator implements Parcelable.Creator<Order> {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    }
}
