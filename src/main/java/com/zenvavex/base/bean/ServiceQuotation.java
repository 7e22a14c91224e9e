/*
 * Holds one quotation record that is built from JSON through the parser annotations and passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor handle the
 * same fields in the same order. The nested User is rebuilt with its class loader, and the
 * ServiceSubject list is rebuilt through that class's CREATOR.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvarex.parser.json.annotation.ParasCollectionProper;
import com.ralvarex.parser.json.annotation.ParasComplexProper;

import java.util.ArrayList;
import java.util.List;

public class ServiceQuotation implements Parcelable {
    public long id;
    public long serv_id;
    public long res_id;
    public long s_uid;
    public long c_uid;
    public int price;
    public String stime;
    public String plans;
    public int status;
    public long ctime;
    public long etime;
    /**
     * The parser fills this from the JSON key c_user as a User. writeParcelable writes a null
     * marker for a missing user, so it comes back as null.
     */
    @ParasComplexProper(key = "c_user", className = "com.zenvavex.base.bean.User")
    public User c_user;
    @ParasCollectionProper(key="topics", className = "com.zenvavex.base.bean.ServiceSubject")
    public List<ServiceSubject> topics;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.serv_id);
        dest.writeLong(this.res_id);
        dest.writeLong(this.s_uid);
        dest.writeLong(this.c_uid);
        dest.writeInt(this.price);
        dest.writeString(this.stime);
        dest.writeString(this.plans);
        dest.writeInt(this.status);
        dest.writeLong(this.ctime);
        dest.writeLong(this.etime);
        dest.writeParcelable(this.c_user, 0);
        dest.writeTypedList(topics);
    }

    public ServiceQuotation() {
    }

    ServiceQuotation(Parcel in) {
        this.id = in.readLong();
        this.serv_id = in.readLong();
        this.res_id = in.readLong();
        this.s_uid = in.readLong();
        this.c_uid = in.readLong();
        this.price = in.readInt();
        this.stime = in.readString();
        this.plans = in.readString();
        this.status = in.readInt();
        this.ctime =in.readLong();
        this.etime = in.readLong();
        this.c_user = in.readParcelable(User.class.getClassLoader());
        // The list is created before readTypedList fills it, so topics is never null after
        // unparcelling. A null list, which writeTypedList records as -1, reads back as an empty
        // list.
        topics = new ArrayList<>();
        in.readTypedList(topics, ServiceSubject.CREATOR);
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel. newArray only sizes an array
     * and leaves every slot null.
     */
    public static final Creator<ServiceQuotation> CREATOR = new Creator<ServiceQuotation>() {
        public ServiceQuotation createFromParcel(Parcel source) {
            return new ServiceQuotation(source);
        }

        public ServiceQuotation[] newArray(int size) {
            return new ServiceQuotation[size];
        }
    };
}
