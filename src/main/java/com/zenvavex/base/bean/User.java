/*
 * Holds a user profile: account strings, a nested school, stage, major and head image, study
 * history and target lists, and three scores. The JSON parser fills nested objects and lists from
 * the keys in the annotations, and it reads the score fields from keys under a parent named score.
 * writeToParcel and the protected constructor go through the same long list of fields. Nested
 * objects are parcelled with writeParcelable and a class loader, and lists with typed-list calls
 * that use each element's CREATOR.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvarex.parser.json.annotation.ParasCollectionProper;
import com.ralvarex.parser.json.annotation.ParasComplexProper;
import com.ralvarex.parser.json.annotation.ParasNameProper;

import java.util.List;

public class User implements Parcelable {

    /**
     * TYPE_STUDENT and STUDENT_TYPE share one value, as do TYPE_CONSULTANT and CONSULTANT_TYPE, so
     * either name compares equal against the same stored number.
     */
    public static final int TYPE_STUDENT = 1;
    public static final int TYPE_CONSULTANT = 2;
    public static final int STUDENT_TYPE = 1;
    public static final int CONSULTANT_TYPE = 2;
    public static final int SEX_BOY = 1;
    public static final int SEX_GRIL = 2;
    public static final int HAS_JOB = 1;
    public static final int NO_JOB = 0;
    public String id;
    public String uid;
    public String email;
    public int status;
    public String uname;
    public String pwd;
    public String token;
    public String first_name;
    public String  last_name;
    public int utype;
    public int sex;
    public int age;
    public String amdate;
    public String scdate;
    /**
     * school is a plain String, while the annotated university field below is read from the JSON
     * key school as a University object.
     */
    public String school;
    @ParasComplexProper(key="major", className="com.zenvavex.base.bean.Professional")
    public Professional major;
    public String intro;
    public int times;
    @ParasComplexProper(key="headimg", className="com.zenvavex.base.bean.HeadPic")
    public HeadPic headimg;
    public String city;
    @ParasComplexProper(key="school", className="com.zenvavex.base.bean.University")
    public University university;
    @ParasComplexProper(key="stage", className="com.zenvavex.base.bean.StudyStep")
    public StudyStep stage;
    public String imtoken;
    public int amdate_len;
    public String content;
    @ParasCollectionProper( key="studyexp" , className = "com.zenvavex.base.bean.StudyLog")
    public List<StudyLog> studyLogs;
    public int hasjob;
    public String tx_token;
    public String  push_tags;
    @ParasCollectionProper(key="target", className="com.zenvavex.base.bean.ConsultantTarget")
    public List<ConsultantTarget> target;
    public int collect;
    public int collect_count;
    /**
     * Each score comes from the key of the same name under parent score. As a plain int it stays 0
     * until it is set.
     */
    @ParasNameProper( key = "score_1" ,parent="score")
    public int score_1;
    @ParasNameProper( key = "score_2" ,parent="score")
    public int score_2;
    @ParasNameProper( key = "score_3" ,parent="score")
    public int score_3;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.email);
        dest.writeInt(this.status);
        dest.writeString(this.uname);
        dest.writeString(this.pwd);
        dest.writeString(this.token);
        dest.writeString(this.first_name);
        dest.writeString(this.last_name);
        dest.writeInt(this.utype);
        dest.writeInt(this.sex);
        dest.writeInt(this.age);
        dest.writeString(this.amdate);
        dest.writeString(this.scdate);
        dest.writeString(this.school);
        dest.writeParcelable(this.major, 0);
        dest.writeString(this.intro);
        dest.writeInt(this.times);
        dest.writeParcelable(this.headimg, 0);
        dest.writeString(this.city);
        dest.writeParcelable(this.university, 0);
        dest.writeParcelable(this.stage, 0);
        dest.writeString(this.imtoken);
        dest.writeInt(this.amdate_len);
        dest.writeString(this.content);
        // writeTypedList writes the list size and then each element, and it records a null list as
        // -1.
        dest.writeTypedList(studyLogs);
        dest.writeInt(this.hasjob);
        dest.writeString(this.tx_token);
        dest.writeString(this.push_tags);
        dest.writeTypedList(target);
        dest.writeInt(collect);
        dest.writeInt(collect_count);
        dest.writeInt(score_1);
        dest.writeInt(score_2);
        dest.writeInt(score_3);
    }

    public User() {
    }

    protected User(Parcel in) {
        this.id = in.readString();
        this.uid = in.readString();
        this.email = in.readString();
        this.status = in.readInt();
        this.uname = in.readString();
        this.pwd = in.readString();
        this.token = in.readString();
        this.first_name = in.readString();
        this.last_name = in.readString();
        this.utype = in.readInt();
        this.sex = in.readInt();
        this.age = in.readInt();
        this.amdate = in.readString();
        this.scdate = in.readString();
        this.school = in.readString();
        // Each nested object is read with its own class's loader so the recorded class name can be
        // resolved, and a null written earlier reads back as null.
        this.major = in.readParcelable(Professional.class.getClassLoader());
        this.intro = in.readString();
        this.times = in.readInt();
        this.headimg = in.readParcelable(HeadPic.class.getClassLoader());
        this.city = in.readString();
        this.university = in.readParcelable(University.class.getClassLoader());
        this.stage = in.readParcelable(StudyStep.class.getClassLoader());
        this.imtoken = in.readString();
        this.amdate_len = in.readInt();
        this.content = in.readString();
        // createTypedArrayList returns null when -1 was written, so studyLogs and target can be
        // null after unparcelling. The lists in ServiceQuotation and ServiceSubject, which are
        // created before reading, never are.
        this.studyLogs = in.createTypedArrayList(StudyLog.CREATOR);
        this.hasjob = in.readInt();
        this.tx_token = in.readString();
        this.push_tags = in.readString();
        this.target = in.createTypedArrayList(ConsultantTarget.CREATOR);
        this.collect = in.readInt();
        this.collect_count = in.readInt();
        this.score_1 = in.readInt();
        this.score_2 = in.readInt();
        this.score_3 = in.readInt();
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
