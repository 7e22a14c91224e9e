/*
 * Represents a study stage keyed by a numeric id with two names, compared by id and parcelled as
 * one long followed by two strings.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class StudyStep implements Parcelable {
    public long id;
    public String cname;
    public String ename;


    @Override
    public boolean equals(Object o) {
        // Only the id decides equality, so steps with id 3 and different names are equal. Null and
        // objects of other types fall through to false.
        if(o instanceof StudyStep) {
            StudyStep studyStep = (StudyStep) o;
            return this.id == studyStep.id ? true : false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only id, with its high 32 bits XORed into the low 32.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.cname);
        dest.writeString(this.ename);
    }

    public StudyStep() {
    }

    StudyStep(Parcel in) {
        this.id = in.readLong();
        this.cname = in.readString();
        this.ename = in.readString();
    }

    public static final Creator<StudyStep> CREATOR = new Creator<StudyStep>() {
        @Override
        public StudyStep createFromParcel(Parcel source) {
            return new StudyStep(source);
        }

        @Override
        public StudyStep[] newArray(int size) {
            return new StudyStep[size];
        }
    };
}
