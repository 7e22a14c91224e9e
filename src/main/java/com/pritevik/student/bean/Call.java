/*
 * Holds one call's meeting id, caller id, caller name and head picture. It is filled from JSON,
 * where the headimg key maps to headPic, and passed between components as a Parcelable.
 */
package com.pritevik.student.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvarex.parser.json.annotation.JsonField;
import com.zenvavex.base.bean.HeadPic;

public class Call implements Parcelable{

    public String meet_id;

    public String c_uid;

    public String uname;

    @JsonField(name="headimg", className = "com.zenvavex.base.bean.HeadPic")
    public HeadPic headPic;

    @Override
    public String toString() {
        return "Call{" +
                "meet_id='" + meet_id + '\'' +
                ", c_uid='" + c_uid + '\'' +
                ", uname='" + uname + '\'' +
                ", headPic=" + headPic +
                '}';
    }

    public Call() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every following value.
     */
    Call(Parcel in) {
        meet_id = in.readString();
        c_uid = in.readString();
        uname = in.readString();
        headPic = in.readParcelable(HeadPic.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(meet_id);
        dest.writeString(c_uid);
        dest.writeString(uname);
        // Flags 0 write the picture as a plain nested Parcelable, and the HeadPic class loader on
        // the read side rebuilds it; a null headPic comes back as null.
        dest.writeParcelable(headPic, 0);
    }

    public static final Creator<Call> CREATOR = new Creator<Call>() {
        @Override
        public Call createFromParcel(Parcel in) {
            return new Call(in);
        }

        @Override
        public Call[] newArray(int size) {
            return new Call[size];
        }
    };
}
