/*
 * Describes a subject with an id-based identity and a list of plans, carried as a Parcelable. Two
 * subjects are equal when their ids match, so sets and maps treat copies with different names or
 * plans as one entry. The plans are parcelled as a typed list through ServiceSubjectPlan.CREATOR.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvarex.parser.json.annotation.ParasCollectionProper;

import java.util.ArrayList;
import java.util.List;

public class ServiceSubject implements Parcelable{
    public long id;
    public  long serv_id;
    public String name;
    public int status;
    public String desc;
    public int source;
    public long uid;
    @ParasCollectionProper(key="plans", className = "com.zenvavex.base.bean.ServiceSubjectPlan")
    public List<ServiceSubjectPlan> plans;

    @Override
    public boolean equals(Object o) {
        // Only id is compared. instanceof also rejects null, so equals(null) is false.
        return  o instanceof ServiceSubject && ((ServiceSubject)o).id == this.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits so the hash stays consistent with equals. For example,
        // id 5 gives 5, and id 4294967296 gives 1 because its high word is 1 and its low word is
        // 0.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.serv_id);
        dest.writeString(this.name);
        dest.writeInt(this.status);
        dest.writeString(this.desc);
        dest.writeInt(this.source);
        dest.writeLong(this.uid);
        dest.writeTypedList(this.plans);
    }

    public ServiceSubject() {
    }

    ServiceSubject(Parcel in) {
        this.id = in.readLong();
        this.serv_id = in.readLong();
        this.name = in.readString();
        this.status = in.readInt();
        this.desc = in.readString();
        this.source = in.readInt();
        this.uid =  in.readLong();
        // Creating the list first means plans is an empty list, not null, when the parcel held no
        // plans or a null list.
        this.plans = new ArrayList<>();
        in.readTypedList(this.plans, ServiceSubjectPlan.CREATOR);
    }

    public static final Creator<ServiceSubject> CREATOR = new Creator<ServiceSubject>() {
        public ServiceSubject createFromParcel(Parcel source) {
            return new ServiceSubject(source);
        }

        public ServiceSubject[] newArray(int size) {
            return new ServiceSubject[size];
        }
    };
}
