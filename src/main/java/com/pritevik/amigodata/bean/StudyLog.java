/*
 * A study-history entry of school, date, major and stage strings that Jackson fills from JSON and
 * that Android passes between components as a Parcelable. Every string field starts as "" and each
 * setter rejects null, so the getters return non-null values unless the fields are set some other
 * way. The CREATOR rebuilds an instance by reading strings in the same order that writeToParcel
 * writes them. The two must change together, because a mismatch shifts every later field.
 */
package com.pritevik.amigodata.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * NON_NULL leaves null fields out of serialized JSON, and ignoreUnknown lets deserialization skip
 * JSON keys that have no matching property.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class StudyLog implements Parcelable {

  public static final Companion Companion = new Companion();
  public static final Parcelable.Creator<StudyLog> CREATOR = new Parcelable.Creator<StudyLog>() {
    public StudyLog createFromParcel(Parcel source) {
      // Fills a fresh instance through the setters, reading one string per call in the write order
      // school_id, cdate, school_cname, major, stage.
      StudyLog thisObject = new StudyLog();
      thisObject.setSchool_id(source.readString());
      thisObject.setCdate(source.readString());
      thisObject.setSchool_cname(source.readString());
      thisObject.setMajor(source.readString());
      thisObject.setStage(source.readString());
      return thisObject;
    }

    public StudyLog[] newArray(int size) {
      return new StudyLog[size];
    }
  };
  private String school_id;
  private String cdate;
  private String school_cname;
  private String school_ename;
  private String major;
  private String stage;

  public final String getSchool_id() {
    return school_id;
  }

  public final void setSchool_id(String school_id) {
    // Kotlin's runtime check throws at once for a null argument, so a null never reaches the
    // field; the other setters here do the same.
    Intrinsics.checkParameterIsNotNull(school_id, "<set-?>");
    this.school_id = school_id;
  }

  public final String getCdate() {
    return cdate;
  }

  public final void setCdate(String cdate) {
    Intrinsics.checkParameterIsNotNull(cdate, "<set-?>");
    this.cdate = cdate;
  }

  public final String getSchool_cname() {
    return school_cname;
  }

  public final void setSchool_cname(String school_cname) {
    Intrinsics.checkParameterIsNotNull(school_cname, "<set-?>");
    this.school_cname = school_cname;
  }

  public final String getSchool_ename() {
    return school_ename;
  }

  public final void setSchool_ename(String school_ename) {
    Intrinsics.checkParameterIsNotNull(school_ename, "<set-?>");
    this.school_ename = school_ename;
  }

  public final String getMajor() {
    return major;
  }

  public final void setMajor(String major) {
    Intrinsics.checkParameterIsNotNull(major, "<set-?>");
    this.major = major;
  }

  public final String getStage() {
    return stage;
  }

  public final void setStage(String stage) {
    Intrinsics.checkParameterIsNotNull(stage, "<set-?>");
    this.stage = stage;
  }


  /**
   * Starts every field at "" so the getters return non-null values before any setter or
   * deserialization runs.
   */
  public StudyLog() {
    school_id = "";
    cdate = "";
    school_cname = "";
    school_ename = "";
    major = "";
    stage = "";
  }

  public int describeContents() {
    return 0;
  }

  /**
   * Each write is skipped when dest is null, so a null parcel gets nothing written instead of
   * throwing.
   */
  public void writeToParcel(Parcel dest, int flags) {
    if (dest != null) {
      dest.writeString(school_id);
    }
    if (dest != null) {
      dest.writeString(cdate);
    }
    if (dest != null) {
      dest.writeString(school_cname);
    }
    if (dest != null) {
      dest.writeString(major);
    }
    if (dest != null) {
      dest.writeString(stage);
    }
  }

  /**
   * Holds no members; its one instance lives in the static Companion field.
   */
  public static final class Companion {
    private Companion() {
    }
  }


}
