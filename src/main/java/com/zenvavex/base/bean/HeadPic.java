/*
 * Holds the two URLs of a head image and carries them across a Parcel, so a screen can pass it in
 * an Intent or Bundle; the Creator rebuilds it through the protected constructor.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A head image: its original picture and its thumbnail (the "headimg" object of a user).
 */
public class HeadPic implements Parcelable {
    public String original;
    public String thumb;

    public HeadPic() {
    }

    /**
     * Reads in the same order that writeToParcel writes, original then thumb; changing the order
     * on one side only would swap the two URLs.
     */
    protected HeadPic(Parcel in) {
        this.original = in.readString();
        this.thumb = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.original);
        dest.writeString(this.thumb);
    }

    public static final Parcelable.Creator<HeadPic> CREATOR = new Parcelable.Creator<HeadPic>() {
        @Override
        public HeadPic createFromParcel(Parcel source) {
            return new HeadPic(source);
        }

        @Override
        public HeadPic[] newArray(int size) {
            return new HeadPic[size];
        }
    };
}
