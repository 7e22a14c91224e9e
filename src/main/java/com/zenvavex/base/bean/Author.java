/*
 * Author entry with a name, an id and a nested HeadPic, parcelled as two strings followed by the
 * HeadPic through writeParcelable. The Parcel constructor reads these in the same order.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Author implements Parcelable {
    public String uname;
    public String id;
    public HeadPic headPic;

    public Author() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uname);
        dest.writeString(this.id);
        dest.writeParcelable(this.headPic, 0);
    }

    protected Author(Parcel in) {
        this.uname = in.readString();
        this.id = in.readString();
        // This read stays last to match the write order. HeadPic's class loader resolves the
        // stored class name, and a null headPic comes back as null.
        this.headPic = in.readParcelable(HeadPic.class.getClassLoader());
    }

    public static final Creator<Author> CREATOR = new AuthorCreator();

    static final class AuthorCreator implements Parcelable.Creator<Author> {
        @Override
        public Author createFromParcel(Parcel source) {
            return new Author(source);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    }
}
