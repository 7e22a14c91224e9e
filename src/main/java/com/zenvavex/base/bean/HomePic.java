/*
 * Pairs two File references and parcels them through Java serialization, since File is
 * Serializable but not Parcelable.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class HomePic implements Parcelable {
    public File file;
    public File flipFile;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeSerializable accepts null, so either file may be unset. The constructor's
        // readSerializable call then returns null for it, and the cast still succeeds.
        dest.writeSerializable(this.file);
        dest.writeSerializable(this.flipFile);
    }

    public HomePic() {
    }

    protected HomePic(Parcel in) {
        this.file = (File) in.readSerializable();
        this.flipFile = (File) in.readSerializable();
    }

    public  static final Parcelable.Creator<HomePic> CREATOR = new HomePicCreator();

    static final class HomePicCreator implements Parcelable.Creator<HomePic> {
        @Override
        public HomePic createFromParcel(Parcel source) {
            return new HomePic(source);
        }

        @Override
        public HomePic[] newArray(int size) {
            return new HomePic[size];
        }
    }
}
