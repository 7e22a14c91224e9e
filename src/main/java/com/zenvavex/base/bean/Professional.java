/*
 * Represents an entry tied to a school by school_id, with a type name and two name strings, and
 * identified solely by id. equals and hashCode both use only id, so lists and sets treat two
 * instances with the same id as one. Parceling writes the two longs first, then the three strings.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Professional implements Parcelable {
    public long id;
    public long school_id;
    public String typename;
    public String cname;
    public String ename;

    @Override
    public boolean equals(Object o) {
        // instanceof, unlike a getClass check, lets a subclass instance equal a Professional, and
        // it returns false for null.
        if (!(o instanceof Professional)) {
            return false;
        }

        Professional professional = (Professional) o;

        return this.id == professional.id;
    }

    @Override
    public int hashCode() {
        // Uses the same high-xor-low fold of id that equals relies on. For example, id=5 hashes to
        // 5.
        return (int) (this.id ^ (this.id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.school_id);
        dest.writeString(this.typename);
        dest.writeString(this.cname);
        dest.writeString(this.ename);
    }

    public Professional() {
    }

    Professional(Parcel in) {
        this.id = in.readLong();
        this.school_id = in.readLong();
        this.typename = in.readString();
        this.cname = in.readString();
        this.ename = in.readString();
    }

    public static final Parcelable.Creator<Professional> CREATOR = new ProfessionalCreator();

    static final class ProfessionalCreator implements Parcelable.Creator<Professional> {
        @Override
        public Professional createFromParcel(Parcel source) {
            return new Professional(source);
        }

        @Override
        public Professional[] newArray(int size) {
            return new Professional[size];
        }
    }
}
