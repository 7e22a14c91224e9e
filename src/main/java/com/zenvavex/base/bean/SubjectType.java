/*
 * Holds one service post type, with parent id and level fields, and parcels its nine fields in a
 * fixed order. Subject nests this type twice, for topic_type and topic_subtype, through
 * writeParcelable.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务帖子类型
 */
public class SubjectType implements Parcelable {

    public int p_level;
    public long parent_id;
    public String name;
    public long ctime;
    public int ref_price;
    /**
     * id is a String here, unlike the long ids of most beans in this package, so it is written and
     * read as a string.
     */
    public String id;
    public String mtime;
    public int status;
    public String order;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.p_level);
        dest.writeLong(this.parent_id);
        dest.writeString(this.name);
        dest.writeLong(this.ctime);
        dest.writeInt(this.ref_price);
        dest.writeString(this.id);
        dest.writeString(this.mtime);
        dest.writeInt(this.status);
        dest.writeString(this.order);
    }

    public SubjectType() {
    }

    /**
     * Each read mirrors writeToParcel: int, long, string, long, int, then four more ending with
     * order. Changing one side without the other shifts every later value.
     */
    protected SubjectType(Parcel in) {
        this.p_level = in.readInt();
        this.parent_id = in.readLong();
        this.name = in.readString();
        this.ctime = in.readLong();
        this.ref_price = in.readInt();
        this.id = in.readString();
        this.mtime = in.readString();
        this.status = in.readInt();
        this.order = in.readString();
    }

    public static final Parcelable.Creator<SubjectType> CREATOR = new Parcelable.Creator<SubjectType>() {
        @Override
        public SubjectType createFromParcel(Parcel source) {
            return new SubjectType(source);
        }

        @Override
        public SubjectType[] newArray(int size) {
            return new SubjectType[size];
        }
    };
}
