/*
 * Describes one plan under a topic, compared by id alone and parcelled field by field. The
 * isCustom flag travels as a single byte and is turned back into a boolean in the Parcel
 * constructor.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceSubjectPlan implements Parcelable {
    public long id;
    public long topic_id;
    public String name;
    public String source;
    public long uid;
    /**
     * False for any plan made with the no-arg constructor until code sets it.
     */
    public boolean isCustom = false;

    public ServiceSubjectPlan() {
    }

    @Override
    public boolean equals(Object o) {

        // Equality ignores name, source and isCustom, so two plans with the same id are equal even
        // when only one has isCustom set.
        return  o instanceof ServiceSubjectPlan && ((ServiceSubjectPlan)o).id == this.id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.topic_id);
        dest.writeString(this.name);
        dest.writeString(this.source);
        dest.writeLong(this.uid);
        // Written as 1 for true and 0 for false. The reader treats any non-zero byte as true.
        dest.writeByte(isCustom ? (byte) 1 : (byte) 0);
    }

    ServiceSubjectPlan(Parcel in) {
        this.id = in.readLong();
        this.topic_id = in.readLong();
        this.name = in.readString();
        this.source = in.readString();
        this.uid = in.readLong();
        this.isCustom = in.readByte() != 0;
    }

    public static final Creator<ServiceSubjectPlan> CREATOR = new Creator<ServiceSubjectPlan>() {
        public ServiceSubjectPlan createFromParcel(Parcel source) {
            return new ServiceSubjectPlan(source);
        }

        public ServiceSubjectPlan[] newArray(int size) {
            return new ServiceSubjectPlan[size];
        }
    };
}
