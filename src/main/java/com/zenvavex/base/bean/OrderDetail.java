/*
 * Carries the full view of an order: Order's identifying fields plus a meet id, topic and log
 * lists, a comment, a school and a coupon, all filled by JSON mapping from the annotated keys.
 * Parceling writes the scalars and strings, then the topics list, the two users and the service,
 * then the logs list, and finally the comment, school and coupon. The Parcel constructor reads
 * them in exactly that sequence. createOrder turns an instance into a new Order that holds only
 * the id and the requesting user.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvarex.json.mapping.annotation.JsonListField;
import com.ralvarex.json.mapping.annotation.JsonObjectField;

import java.util.ArrayList;
import java.util.List;

public class OrderDetail implements Parcelable {
    public long id; // 预约单id
    public long rec_id; // 预约需求id
    public long res_id; // 预约响应id
    public int price;
    public long s_uid; // 服务提供者用户id
    public long c_uid; // 预约请求用户id
    public long ctime;/**创建时间**/
    public String stime;/**服务时间**/
    public String meet_id;

    @JsonListField(key = "topics", className = "com.zenvavex.base.bean.ServiceSubject")
    public List<ServiceSubject> topics;

    @JsonObjectField(key = "c_user", className = "com.zenvavex.base.bean.User")
    public User c_user;

    @JsonObjectField(key = "s_user", className = "com.zenvavex.base.bean.User")
    public User s_user;
    public int status;/**服务状态(见Order中的常量)**/

    @JsonObjectField(key = "service", className = "com.zenvavex.base.bean.ServiceBean")
    public ServiceBean service;

    @JsonListField(key = "logs", className = "com.zenvavex.base.bean.OrderLog")
    public List<OrderLog> logs;

    /**
     * The field is named comment, but its JSON key is comm, so a search on the key will not find
     * the field by name.
     */
    @JsonObjectField(key = "comm", className = "com.zenvavex.base.bean.OrderComment")
    public OrderComment comment;
    public int serv_id;
    public long number;/**服务的id号**/

    @JsonObjectField(key = "school", className = "com.zenvavex.base.bean.University")
    public University school;

    @JsonObjectField(key = "voucher", className = "com.zenvavex.base.bean.Coupon")
    public Coupon defaultCoupon;

    @Override
    public int describeContents() {
        return 0;
    }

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
        dest.writeString(this.meet_id);
        // writeTypedList stores a count followed by each element; a null list is stored as the
        // count -1.
        dest.writeTypedList(topics);
        dest.writeParcelable(this.c_user, 0);
        dest.writeParcelable(this.s_user, 0);
        dest.writeParcelable(this.service, 0);
        dest.writeTypedList(logs);
        dest.writeParcelable(this.comment, 0);
        dest.writeParcelable(this.school, 0);
        dest.writeParcelable(this.defaultCoupon, 0);
    }

    public OrderDetail() {
    }

    OrderDetail(Parcel in) {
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
        this.meet_id = in.readString();

        // The list is created before readTypedList fills it, so topics is never null after
        // unparceling. A list written as null (count -1) comes back empty.
        topics = new ArrayList<>();
        in.readTypedList(topics, ServiceSubject.CREATOR);

        this.c_user = in.readParcelable(User.class.getClassLoader());
        this.s_user = in.readParcelable(User.class.getClassLoader());
        this.service = in.readParcelable(ServiceBean.class.getClassLoader());

        // logs follows the same pattern: it is always a non-null list after unparceling. It is
        // read with OrderLog.CREATOR at the position that matches writeTypedList(logs).
        logs = new ArrayList<>();
        in.readTypedList(logs, OrderLog.CREATOR);

        this.comment = in.readParcelable(OrderComment.class.getClassLoader());
        this.school = in.readParcelable(University.class.getClassLoader());
        this.defaultCoupon = in.readParcelable(Coupon.class.getClassLoader());
    }

    public static final Parcelable.Creator<OrderDetail> CREATOR = new OrderDetailCreator();

    /**
     * 把本OrderDetail转化成Order
     * @return Order
     */
    public Order createOrder() {

        // Only id and c_user are copied, and every other Order field keeps its default. For
        // example, order.status is 0, which matches none of Order's status constants. The same
        // User instance is shared, so changes made through either object show in both.
        Order order = new Order();
        order.id = id;
        order.c_user = c_user;

        return order;
    }

    static final class OrderDetailCreator implements Parcelable.Creator<OrderDetail> {
        @Override
        public OrderDetail createFromParcel(Parcel source) {
            return new OrderDetail(source);
        }

        @Override
        public OrderDetail[] newArray(int size) {
            return new OrderDetail[size];
        }
    }
}
