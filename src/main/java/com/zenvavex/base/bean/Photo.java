/*
 * Describes an uploaded picture: ids, owner, original and thumbnail paths taken from a nested
 * attach_path object, the time, a status and a local path. Equality and hashing use only id and
 * pid, so two Photo objects with equal ids match in collections even when their paths or status
 * differ. All nine instance fields are parceled in declaration order.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvarex.json.mapping.annotation.JsonKey;

public class Photo implements Parcelable {
    public long id;
    /**
     * The annotation maps pid from the JSON key id, while the id field itself carries no
     * annotation.
     */
    @JsonKey(name = "id")
    public long pid;
    public String uid;
    @JsonKey(name = "original", parent = "attach_path")
    public String original;
    @JsonKey(name = "thumb", parent = "attach_path")
    public String thumb;
    public long ctime;
    public String ctime_str;
    public int status;
    public String local;

    /**
     * UN_UPLOAD has the value 0, the same value an unset int has, so a Photo made with new Photo()
     * starts with status equal to UN_UPLOAD.
     */
    public static final int UN_UPLOAD = 0;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Because equals compares getClass(), an instance of a subclass never equals a plain
        // Photo, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Photo photo = (Photo) o;

        return id == photo.id && pid == photo.pid;
    }

    @Override
    public int hashCode() {
        // Folds each 64-bit id into 32 bits by xoring the high and low halves, then combines the
        // two with the factor 31, consistent with equals. For example, id=1 and pid=2 give 31*1+2
        // = 33.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (pid ^ (pid >>> 32));
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.pid);
        dest.writeString(this.uid);
        dest.writeString(this.original);
        dest.writeString(this.thumb);
        dest.writeLong(this.ctime);
        dest.writeString(this.ctime_str);
        dest.writeInt(this.status);
        dest.writeString(this.local);
    }

    public Photo() {
    }

    Photo(Parcel in) {
        this.id = in.readLong();
        this.pid = in.readLong();
        this.uid = in.readString();
        this.original = in.readString();
        this.thumb = in.readString();
        this.ctime = in.readLong();
        this.ctime_str = in.readString();
        this.status = in.readInt();
        this.local = in.readString();
    }

    public static final Parcelable.Creator<Photo> CREATOR = new PhotoCreator();

    static final class PhotoCreator implements Parcelable.Creator<Photo> {
        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    }
}
