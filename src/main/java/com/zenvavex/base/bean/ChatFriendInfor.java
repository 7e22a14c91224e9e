package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The other side of a chat: handed to the chat screen as its "to_user" extra and kept in the
 * media database (one row per uid).
 */
public class ChatFriendInfor implements Parcelable {
    public String uid;
    public String uname;
    /** The thumbnail URL of the friend's head image. */
    public String headimg;

    public ChatFriendInfor() {
    }

    protected ChatFriendInfor(Parcel in) {
        this.uid = in.readString();
        this.uname = in.readString();
        this.headimg = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.uname);
        dest.writeString(this.headimg);
    }

    public static final Parcelable.Creator<ChatFriendInfor> CREATOR = new Parcelable.Creator<ChatFriendInfor>() {
        @Override
        public ChatFriendInfor createFromParcel(Parcel source) {
            return new ChatFriendInfor(source);
        }

        @Override
        public ChatFriendInfor[] newArray(int size) {
            return new ChatFriendInfor[size];
        }
    };
}
