/*
 * Service review record with long ids, three int scores, a creation time, and a nested User
 * (s_user) and ServiceBean. The JSON parser fills the nested objects from the s_user and service
 * keys through JsonObjectField. The nested objects are declared after the constructors but
 * parcelled last, after the 11 scalar fields, in the order the Parcel constructor reads them.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvarex.json.parse.annotation.JsonObjectField;

public class Comment implements Parcelable {

    public long id;
    public long order_id;
    public long serv_id;
    public long s_uid;
    public long c_uid;
    public String content;
    public long ctime;
    public int score_1;
    public int score_2;
    public int score_3;
    public String ctime_str;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order differs from declaration order: ctime sits with the other longs, and content
        // comes after the scores. Only matching the constructor's read order matters.
        dest.writeLong(this.id);
        dest.writeLong(this.order_id);
        dest.writeLong(this.serv_id);
        dest.writeLong(this.s_uid);
        dest.writeLong(this.c_uid);
        dest.writeLong(this.ctime);
        dest.writeInt(this.score_1);
        dest.writeInt(this.score_2);
        dest.writeInt(this.score_3);
        dest.writeString(this.content);
        dest.writeString(this.ctime_str);
        dest.writeParcelable(this.s_user, 0);
        dest.writeParcelable(this.service, 0);
    }

    public Comment() {
    }

    protected Comment(Parcel in) {
        this.id = in.readLong();
        this.order_id = in.readLong();
        this.serv_id = in.readLong();
        this.s_uid = in.readLong();
        this.c_uid = in.readLong();
        this.ctime = in.readLong();
        this.score_1 = in.readInt();
        this.score_2 = in.readInt();
        this.score_3 = in.readInt();
        this.content = in.readString();
        this.ctime_str = in.readString();
        // These class loaders resolve the class names stored by writeParcelable, and a null s_user
        // or service comes back as null.
        this.s_user = in.readParcelable(User.class.getClassLoader());
        this.service = in.readParcelable(ServiceBean.class.getClassLoader());
    }

    /**
     * Maps the JSON object under the s_user key to a User. The className string must change if the
     * class is renamed or moved.
     */
    @JsonObjectField(key = "s_user", className = "com.zenvavex.base.bean.User")
    public User s_user;
    @JsonObjectField(key = "service", className = "com.zenvavex.base.bean.ServiceBean")
    public ServiceBean service;

    public static final Creator<Comment> CREATOR = new CommentCreator();

    static final class CommentCreator implements Parcelable.Creator<Comment> {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    }
}
