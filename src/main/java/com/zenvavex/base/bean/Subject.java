/*
 * Stores one service post in private fields that are filled by the JSON parser and moved between
 * components as a Parcelable. Four nested objects (two SubjectType values, a ServiceBean and a
 * User) are written with writeParcelable in between the plain fields. They are read back with
 * their own class loaders. The class declares no accessors, so the parser and the Parcel
 * constructor are what set its fields.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvarex.parser.json.annotation.ParasComplexProper;

/**
 * 服务帖子
 */
public class Subject implements Parcelable {

    private String checkcon;
    /**
     * topic_subtype and topic_type share the SubjectType class but come from separate JSON keys.
     */
    @ParasComplexProper(key = "topic_subtype", className ="com.zenvavex.base.bean.SubjectType" )
    private SubjectType topic_subtype;
    private long checktime;
    private long type_id;
    private long serv_id;
    private String title;
    @ParasComplexProper(key = "topic_type", className = "com.zenvavex.base.bean.SubjectType" )
    private SubjectType topic_type;
    private String content;
    /**
     * uid is a String in this class while the other ids are longs, so it goes through writeString
     * and readString.
     */
    private String uid;
    private int ischeck;
    private int price;
    @ParasComplexProper(key = "service", className = "com.zenvavex.base.bean.ServiceBean" )
    private ServiceBean service;
    private long ctime;
    private long id;
    private String isdel;
    private long ptime;
    @ParasComplexProper(key = "user", className = "com.zenvavex.base.bean.User" )
    private User user;
    private long subtype_id;
    private String desc;
    private int  status;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.checkcon);
        // writeParcelable records the object's class name ahead of its data and writes a null
        // marker when the object is null. This is why each read supplies a class loader.
        dest.writeParcelable(this.topic_subtype, 0);
        dest.writeLong(this.checktime);
        dest.writeLong(this.type_id);
        dest.writeLong(this.serv_id);
        dest.writeString(this.title);
        dest.writeParcelable(this.topic_type, 0);
        dest.writeString(this.content);
        dest.writeString(this.uid);
        dest.writeInt(this.ischeck);
        dest.writeInt(this.price);
        dest.writeParcelable(this.service, 0);
        dest.writeLong(this.ctime);
        dest.writeLong(this.id);
        dest.writeString(this.isdel);
        dest.writeLong(this.ptime);
        dest.writeParcelable(this.user, 0);
        dest.writeLong(this.subtype_id);
        dest.writeString(this.desc);
        dest.writeInt(this.status);
    }

    public Subject() {
    }

    protected Subject(Parcel in) {
        this.checkcon = in.readString();
        // Each class loader comes from the declared type, so the framework can resolve the
        // recorded class name, and a null written earlier comes back as null.
        this.topic_subtype = in.readParcelable(SubjectType.class.getClassLoader());
        this.checktime = in.readLong();
        this.type_id = in.readLong();
        this.serv_id = in.readLong();
        this.title = in.readString();
        this.topic_type = in.readParcelable(SubjectType.class.getClassLoader());
        this.content = in.readString();
        this.uid = in.readString();
        this.ischeck = in.readInt();
        this.price = in.readInt();
        this.service = in.readParcelable(ServiceBean.class.getClassLoader());
        this.ctime = in.readLong();
        this.id = in.readLong();
        this.isdel = in.readString();
        this.ptime = in.readLong();
        this.user = in.readParcelable(User.class.getClassLoader());
        this.subtype_id = in.readLong();
        this.desc = in.readString();
        this.status = in.readInt();
    }

    public static final Creator<Subject> CREATOR = new Creator<Subject>() {
        @Override
        public Subject createFromParcel(Parcel source) {
            return new Subject(source);
        }

        @Override
        public Subject[] newArray(int size) {
            return new Subject[size];
        }
    };
}
