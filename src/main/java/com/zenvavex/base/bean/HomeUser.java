/*
 * Describes a user shown with a banner: id, name, a nested HeadPic and banner fields. The
 * annotation on headimg names the JSON key and the target class for the nested object. Parceling
 * writes the HeadPic inline, between the name and the rec_banner strings.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvarex.json.mapping.annotation.JsonObjectField;

public class HomeUser implements Parcelable {
    public String uid;
    public String uname;
    @JsonObjectField(key = "headimg", className = "com.zenvavex.base.bean.HeadPic")
    public HeadPic headimg;
    public String rec_banner;
    public String id;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.uname);
        // writeParcelable records the concrete class name ahead of the object, so null is allowed,
        // and the reader needs a class loader to resolve the type.
        dest.writeParcelable(this.headimg, 0);
        dest.writeString(this.rec_banner);
        dest.writeString(this.id);
    }

    public HomeUser() {
    }

    protected HomeUser(Parcel in) {
        this.uid = in.readString();
        this.uname = in.readString();
        // HeadPic's class loader is passed so that the class name written by writeParcelable can
        // be resolved when the object is unparceled.
        this.headimg = in.readParcelable(HeadPic.class.getClassLoader());
        this.rec_banner = in.readString();
        this.id = in.readString();
    }

    public static final Parcelable.Creator<HomeUser> CREATOR = new HomeUserCreator();

    static final class HomeUserCreator implements Parcelable.Creator<HomeUser> {
        @Override
        public HomeUser createFromParcel(Parcel source) {
            return new HomeUser(source);
        }

        @Override
        public HomeUser[] newArray(int size) {
            return new HomeUser[size];
        }
    }
}
