/*
 * Holds one school's details, compared by id and parcelled as longs, strings and ints in one fixed
 * order. Integer constants give names to coded values, and the parser annotation fills bakimg from
 * a nested key. User nests an instance of this class under its JSON key school.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvarex.parser.json.annotation.ParasNameProper;

/**
 * 学校详细信息
 */
public class University implements Parcelable {

    /**
     * The constant groups reuse the same numbers: 1 is SMALL_FORMATION, MIXED_TYPE and
     * PRIVATE_ERECT at once. A stored int therefore only has meaning within the group its field
     * belongs to.
     */
    public static final int SMALL_FORMATION = 1;
    public static final int MIDDLE_FORMATION = 2;
    public static final int LARGE_FORMATION = 3;
    public static final int MIXED_TYPE = 1;
    public static final int MEN_TYPE = 2;
    public static final int WOMEN_TYPE = 3;
    public static final int PRIVATE_ERECT = 1;
    public static final int PUBLIC_ERECT = 2;
    public long id;
    public String cname;
    public String ename;
    public int benefit;
    public int scale;
    public int sex;
    public String logo;
    public String url;
    public String location;
    public String position;
    public long timezone;
    /**
     * The annotation names key original under parent bakimg as the source of this String.
     */
    @ParasNameProper(key = "original", parent="bakimg")
    public String bakimg;
    public String pinyin;

    @Override
    public boolean equals(Object o) {
       // Identity is the id alone, so names, logo and location are ignored. Null and other types
       // give false.
       return o instanceof University && ((University)o).id == this.id;
    }

    @Override
    public int hashCode() {
        // Hashes only id, keeping it consistent with equals. For example, id 7 hashes to 7.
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
        dest.writeInt(this.benefit);
        dest.writeInt(this.scale);
        dest.writeInt(this.sex);
        dest.writeString(this.logo);
        dest.writeString(this.url);
        dest.writeString(this.location);
        dest.writeString(this.position);
        dest.writeLong(this.timezone);
        dest.writeString(this.bakimg);
        dest.writeString(this.pinyin);
    }

    public University() {
    }

    /**
     * Used by CREATOR. It reads 13 values, one for each write in writeToParcel and in the same
     * order.
     */
    University(Parcel in) {
        this.id = in.readLong();
        this.cname = in.readString();
        this.ename = in.readString();
        this.benefit = in.readInt();
        this.scale = in.readInt();
        this.sex = in.readInt();
        this.logo = in.readString();
        this.url = in.readString();
        this.location = in.readString();
        this.position = in.readString();
        this.timezone = in.readLong();
        this.bakimg = in.readString();
        this.pinyin = in.readString();
    }

    public static final Parcelable.Creator<University> CREATOR = new Parcelable.Creator<University>() {
        @Override
        public University createFromParcel(Parcel source) {
            return new University(source);
        }

        @Override
        public University[] newArray(int size) {
            return new University[size];
        }
    };
}
