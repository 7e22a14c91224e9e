/*
 * Holds one study history entry made only of strings and carries it through a Parcel.
 * writeToParcel and the protected Parcel constructor handle the six strings in the same order, and
 * any of them may be null because writeString and readString keep null.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StudyLog implements Parcelable {
    public String cdate;
    public String majortype;
    public String major;
    public String stage;
    public String school_cname;
    public String school_ename;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cdate);
        dest.writeString(this.majortype);
        dest.writeString(this.major);
        dest.writeString(this.stage);
        dest.writeString(this.school_cname);
        dest.writeString(this.school_ename);
    }

    public StudyLog() {
    }

    /**
     * Reads must stay in the exact order of writeToParcel. Being protected, this constructor can
     * also be reused by a subclass that parcels extra fields after these six.
     */
    protected StudyLog(Parcel in) {
        this.cdate = in.readString();
        this.majortype = in.readString();
        this.major = in.readString();
        this.stage = in.readString();
        this.school_cname = in.readString();
        this.school_ename = in.readString();
    }

    public static final Parcelable.Creator<StudyLog> CREATOR = new Parcelable.Creator<StudyLog>() {
        @Override
        public StudyLog createFromParcel(Parcel source) {
            return new StudyLog(source);
        }

        @Override
        public StudyLog[] newArray(int size) {
            return new StudyLog[size];
        }
    };
}
