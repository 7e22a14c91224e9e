/*
 * Models a published reservation request: the requester, date and time windows, school, category,
 * notes, status, publish and expiry times, quote count and the latest quote. It also holds a
 * nested service, provider, school and topic list, all filled by JSON mapping. writeToParcel and
 * the Parcel constructor move the fields in one fixed sequence. time_around is appended after the
 * topics list rather than at its declaration position.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvarex.json.mapping.annotation.JsonListField;
import com.ralvarex.json.mapping.annotation.JsonObjectField;

import java.util.ArrayList;
import java.util.List;

public class ReservationService implements Parcelable {
    /**
     * These status constants start at 2 and include CREATE_ORDER as 4. An unset status reads as 0
     * and matches none of them.
     */
    public static final int RUNNING_STATUS = 2; // 服务进行中
    public static final int EXPRID_STATUS = 3; // 服务过期
    public static final int CREATE_ORDER = 4; // 创建预约订单

    public long id;   // 预约单id
    public long serv_id;  // 预约单关联服务 id
    public int type;  // 预约服务：服务类型（1=校内服务, 2=留学服务, 3=个人学习成长　|　私家预约:服务类型（3=个人学习成长　|　校内外代办事项）
    public long uid; // 预约单发起的请求用户uid
    public String date_begin; // 预约服务：预约操作的 时间段开始
    public String date_end; // 预约服务：预约操作的 时间段结束
    public String time_begin; // 预约服务：预约操作的 时间点开始
    public String time_end; // 预约服务：预约操作的 时间点结束
    /**
     * Held as a String, unlike Professional's long school_id, and parceled with writeString
     * accordingly.
     */
    public String school_id; // 预约服务：预约操作时 所在的学校ID
    public String typename; // 预约服务：预约分类
    public String notes; // 预约服务：预约单说明
    public int status; // 预约单状态(见上方常量)
    public long ptime; // 预约单发布时间
    public long etime; // 预约单过期时间
    public int co_count;  // 已报价人数
    public String ptime_str; // 预约发布时间的文字表述
    public int my_price; //报价
    public String my_price_time;  /**最新一次报价的时间**/
    public String time_around;

    @JsonObjectField(key = "service", className = "com.zenvavex.base.bean.ServiceBean")
    public ServiceBean service;

    @JsonObjectField(key = "s_user", className = "com.zenvavex.base.bean.User")
    public User s_user;

    @JsonObjectField(key = "school", className = "com.zenvavex.base.bean.University")
    public University school;

    @JsonListField(key = "topics", className = "com.zenvavex.base.bean.ServiceSubject")
    public List<ServiceSubject> topics;


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Scalars and strings are written first, then the three nested objects, then topics, and
     * finally time_around. The constructor must keep this exact sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.serv_id);
        dest.writeInt(this.type);
        dest.writeLong(this.uid);
        dest.writeString(this.date_begin);
        dest.writeString(this.date_end);
        dest.writeString(this.time_begin);
        dest.writeString(this.time_end);
        dest.writeString(this.school_id);
        dest.writeString(this.typename);
        dest.writeString(this.notes);
        dest.writeInt(this.status);
        dest.writeLong(this.ptime);
        dest.writeLong(this.etime);
        dest.writeInt(this.co_count);
        dest.writeString(this.ptime_str);
        dest.writeInt(this.my_price);
        dest.writeString(this.my_price_time);
        dest.writeParcelable(this.service, 0);
        dest.writeParcelable(this.s_user, 0);
        dest.writeParcelable(this.school, 0);
        dest.writeTypedList(topics);
        // time_around is written last, after the typed list. Reading it at any other position
        // would consume list data as the string.
        dest.writeString(this.time_around);
    }

    public ReservationService() {
    }

    ReservationService(Parcel in) {
        this.id = in.readLong();
        this.serv_id = in.readLong();
        this.type = in.readInt();
        this.uid = in.readLong();
        this.date_begin = in.readString();
        this.date_end = in.readString();
        this.time_begin = in.readString();
        this.time_end = in.readString();
        this.school_id = in.readString();
        this.typename = in.readString();
        this.notes = in.readString();
        this.status = in.readInt();
        this.ptime = in.readLong();
        this.etime = in.readLong();
        this.co_count = in.readInt();
        this.ptime_str = in.readString();
        this.my_price = in.readInt();
        this.my_price_time = in.readString();
        // Each nested object is rebuilt with its own class's loader, and a field that was written
        // as null is read back as null.
        this.service = in.readParcelable(ServiceBean.class.getClassLoader());
        this.s_user = in.readParcelable(User.class.getClassLoader());
        this.school = in.readParcelable(University.class.getClassLoader());


        // Creating the list first means topics is non-null after unparceling, even if a null list
        // was written.
        topics = new ArrayList<>();
        in.readTypedList(topics, ServiceSubject.CREATOR);

        this.time_around = in.readString();
    }

    public static final Parcelable.Creator<ReservationService> CREATOR = new ReservationServiceCreator();

    static final class ReservationServiceCreator implements Parcelable.Creator<ReservationService> {
        @Override
        public ReservationService createFromParcel(Parcel source) {
            return new ReservationService(source);
        }

        @Override
        public ReservationService[] newArray(int size) {
            return new ReservationService[size];
        }
    }
}
