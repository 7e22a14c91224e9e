/*
 * An id and name pair whose equality and hash use only the id. Two targets with the same id but
 * different names therefore count as equal in contains checks and hash sets. It parcels the long
 * id and then the name, and the constructor reads them back in that order.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ConsultantTarget implements Parcelable {
    public long id;
    public String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConsultantTarget that = (ConsultantTarget) o;

        // The name is ignored here, so equal targets may still display different names.
        return id == that.id;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves. Example: id 5 gives
        // 5, and id 2^32 gives 1, since 1 XOR 2^32 truncated to int is 1.
        return (int) (id ^ (id >>> 32));
    }

    public ConsultantTarget() {
    }

    protected ConsultantTarget(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<ConsultantTarget> CREATOR = new ConsultantTargetCreator();

    static final class ConsultantTargetCreator implements Parcelable.Creator<ConsultantTarget> {
        @Override
        public ConsultantTarget createFromParcel(Parcel source) {
            return new ConsultantTarget(source);
        }

        @Override
        public ConsultantTarget[] newArray(int size) {
            return new ConsultantTarget[size];
        }
    }
}
