/*
 * A user profile with identity strings, counts, tokens, two Headimg objects, a School and a list
 * of study entries. Jackson reads it from JSON, and Android passes it between components as a
 * Parcelable. The plain string fields start at "" and their setters reject null, while headimg,
 * bkimg, school and studyexp have no default and accept null. createFromParcel must read the
 * twenty-three fields in exactly the order writeToParcel writes them, with nested objects rebuilt
 * through their own class loaders. isVMark derives a yes/no flag from utype alone.
 */
package com.pritevik.amigodata.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class User implements Parcelable {

  public static final Companion Companion = new Companion();
  public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
    public User createFromParcel(Parcel source) {
      // The reader is built first but runs only where studyexp is set below. That way the list is
      // consumed after school and before token, matching the writeList position in writeToParcel.
      Function0 studyexpReader = (Function0) (new StudyLogListReader(source));

      User newUser = new User();
      User thisObject = newUser;
      thisObject.setId(source.readString());
      thisObject.setUname(source.readString());
      // readParcelable with Headimg's class loader rebuilds the object that writeParcelable wrote,
      // or yields null when a null was written.
      thisObject.setHeadimg((Headimg) source.readParcelable(Headimg.class.getClassLoader()));
      thisObject.setLogin(source.readString());
      thisObject.setSex(source.readString());
      thisObject.setAge(source.readString());
      thisObject.setCity(source.readString());
      thisObject.setIntro(source.readString());
      thisObject.setFollow_count(source.readString());
      thisObject.setFollower_count(source.readString());
      thisObject.setSchool((School) source.readParcelable(School.class.getClassLoader()));
      // Invoking here pulls the list from the current parcel position; moving this line would
      // misalign every field read after it.
      thisObject.setStudyexp((List) studyexpReader.invoke());
      thisObject.setToken(source.readString());
      thisObject.setTx_token(source.readString());
      // bkimg reuses the Headimg type and loader and is read at its write position, right after
      // tx_token.
      thisObject.setBkimg((Headimg) source.readParcelable(Headimg.class.getClassLoader()));
      thisObject.setUid(source.readString());
      thisObject.setNotes_count(source.readString());
      thisObject.setPosts_count(source.readString());
      thisObject.setPhotos_count(source.readString());
      thisObject.setIt_value_count(source.readString());
      thisObject.setFeed_count(source.readString());
      thisObject.setUtype(source.readString());
      thisObject.setNumber(source.readString());
      return thisObject;
    }


    public User[] newArray(int size) {
      return new User[size];
    }
  };
  private String id;
  private String uname;
  private Headimg headimg;
  private String login;
  private String sex;
  private String age;
  private String city;
  private String intro;
  private String follow_count;
  private String follower_count;
  private School school;
  private List<StudyLog> studyexp;
  private String token;
  private String tx_token;
  private Headimg bkimg;
  private String uid;
  private String notes_count;
  private String posts_count;
  private String photos_count;
  private String it_value_count;
  private String feed_count;
  private String utype;
  private String number;

  /**
   * True only when utype is exactly "3" or "9". areEqual compares null-safely, so a null or the
   * default "" gives false. For example, utype "9" fails the first inequality test and returns
   * true, while "39" passes both tests and returns false.
   */
  public final boolean isVMark() {
    if (!Intrinsics.areEqual((Object) utype, (Object) "3") && !Intrinsics.areEqual((Object) utype, (Object) "9")) {
      return false;
    } else {
      return true;
    }
  }

  public final String getId() {
    return id;
  }

  public final void setId(String id) {
    Intrinsics.checkParameterIsNotNull(id, "<set-?>");
    this.id = id;
  }

  public final String getUname() {
    return uname;
  }

  public final void setUname(String uname) {
    Intrinsics.checkParameterIsNotNull(uname, "<set-?>");
    this.uname = uname;
  }

  public final Headimg getHeadimg() {
    return headimg;
  }

  /**
   * No null check here, so headimg may be cleared to null; the setters for school, studyexp and
   * bkimg behave the same way.
   */
  public final void setHeadimg(Headimg headimg) {
    this.headimg = headimg;
  }

  public final String getLogin() {
    return login;
  }

  public final void setLogin(String login) {
    Intrinsics.checkParameterIsNotNull(login, "<set-?>");
    this.login = login;
  }

  public final String getSex() {
    return sex;
  }

  public final void setSex(String sex) {
    Intrinsics.checkParameterIsNotNull(sex, "<set-?>");
    this.sex = sex;
  }

  public final String getAge() {
    return age;
  }

  public final void setAge(String age) {
    Intrinsics.checkParameterIsNotNull(age, "<set-?>");
    this.age = age;
  }

  public final String getCity() {
    return city;
  }

  public final void setCity(String city) {
    Intrinsics.checkParameterIsNotNull(city, "<set-?>");
    this.city = city;
  }

  public final String getIntro() {
    return intro;
  }

  public final void setIntro(String intro) {
    Intrinsics.checkParameterIsNotNull(intro, "<set-?>");
    this.intro = intro;
  }

  public final String getFollow_count() {
    return follow_count;
  }

  public final void setFollow_count(String follow_count) {
    Intrinsics.checkParameterIsNotNull(follow_count, "<set-?>");
    this.follow_count = follow_count;
  }

  public final String getFollower_count() {
    return follower_count;
  }

  public final void setFollower_count(String follower_count) {
    Intrinsics.checkParameterIsNotNull(follower_count, "<set-?>");
    this.follower_count = follower_count;
  }

  public final School getSchool() {
    return school;
  }

  public final void setSchool(School school) {
    this.school = school;
  }

  public final List<StudyLog> getStudyexp() {
    return studyexp;
  }

  /**
   * Stores the caller's list reference as given, so later changes to that list show through this
   * User.
   */
  public final void setStudyexp(List<StudyLog> studyexp) {
    this.studyexp = studyexp;
  }

  public final String getToken() {
    return token;
  }

  public final void setToken(String token) {
    Intrinsics.checkParameterIsNotNull(token, "<set-?>");
    this.token = token;
  }

  public final String getTx_token() {
    return tx_token;
  }

  public final void setTx_token(String tx_token) {
    Intrinsics.checkParameterIsNotNull(tx_token, "<set-?>");
    this.tx_token = tx_token;
  }

  public final Headimg getBkimg() {
    return bkimg;
  }

  public final void setBkimg(Headimg headimg) {
    bkimg = headimg;
  }

  public final String getUid() {
    return uid;
  }

  public final void setUid(String uid) {
    Intrinsics.checkParameterIsNotNull(uid, "<set-?>");
    this.uid = uid;
  }

  public final String getNotes_count() {
    return notes_count;
  }

  public final void setNotes_count(String notes_count) {
    Intrinsics.checkParameterIsNotNull(notes_count, "<set-?>");
    this.notes_count = notes_count;
  }

  public final String getPosts_count() {
    return posts_count;
  }

  public final void setPosts_count(String posts_count) {
    Intrinsics.checkParameterIsNotNull(posts_count, "<set-?>");
    this.posts_count = posts_count;
  }

  public final String getPhotos_count() {
    return photos_count;
  }

  public final void setPhotos_count(String photos_count) {
    Intrinsics.checkParameterIsNotNull(photos_count, "<set-?>");
    this.photos_count = photos_count;
  }

  public final String getIt_value_count() {
    return it_value_count;
  }

  public final void setIt_value_count(String it_value_count) {
    Intrinsics.checkParameterIsNotNull(it_value_count, "<set-?>");
    this.it_value_count = it_value_count;
  }

  public final String getFeed_count() {
    return feed_count;
  }

  public final void setFeed_count(String feed_count) {
    Intrinsics.checkParameterIsNotNull(feed_count, "<set-?>");
    this.feed_count = feed_count;
  }

  public final String getUtype() {
    return utype;
  }

  public final void setUtype(String utype) {
    Intrinsics.checkParameterIsNotNull(utype, "<set-?>");
    this.utype = utype;
  }

  public final String getNumber() {
    return number;
  }

  public final void setNumber(String number) {
    Intrinsics.checkParameterIsNotNull(number, "<set-?>");
    this.number = number;
  }


  /**
   * Only the string fields get "", which leaves headimg, school, studyexp and bkimg null until a
   * setter, Jackson or the CREATOR fills them.
   */
  public User() {
    id = "";
    uname = "";
    login = "";
    sex = "";
    age = "";
    city = "";
    intro = "";
    follow_count = "";
    follower_count = "";
    token = "";
    tx_token = "";
    uid = "";
    notes_count = "";
    posts_count = "";
    photos_count = "";
    it_value_count = "";
    feed_count = "";
    utype = "";
    number = "";
  }

  public int describeContents() {
    return 0;
  }

  /**
   * Every write sits behind a null check on dest, so a null parcel is ignored. With a real parcel,
   * all twenty-three fields go out in a fixed order that createFromParcel mirrors one to one.
   */
  public void writeToParcel(Parcel dest, int flags) {
    if (dest != null) {
      dest.writeString(id);
    }
    if (dest != null) {
      dest.writeString(uname);
    }
    if (dest != null) {
      // Nested parcelables are written with flags 0, and a null headimg is written as a null
      // marker that readParcelable turns back into null.
      dest.writeParcelable((Parcelable) headimg, 0);
    }
    if (dest != null) {
      dest.writeString(login);
    }
    if (dest != null) {
      dest.writeString(sex);
    }
    if (dest != null) {
      dest.writeString(age);
    }
    if (dest != null) {
      dest.writeString(city);
    }
    if (dest != null) {
      dest.writeString(intro);
    }
    if (dest != null) {
      dest.writeString(follow_count);
    }
    if (dest != null) {
      dest.writeString(follower_count);
    }
    if (dest != null) {
      dest.writeParcelable((Parcelable) school, 0);
    }
    if (dest != null) {
      // writeList writes the study entries generically, and StudyLogListReader reads them back
      // with StudyLog's class loader.
      dest.writeList(studyexp);
    }
    if (dest != null) {
      dest.writeString(token);
    }
    if (dest != null) {
      dest.writeString(tx_token);
    }
    if (dest != null) {
      dest.writeParcelable((Parcelable) bkimg, 0);
    }
    if (dest != null) {
      dest.writeString(uid);
    }
    if (dest != null) {
      dest.writeString(notes_count);
    }
    if (dest != null) {
      dest.writeString(posts_count);
    }
    if (dest != null) {
      dest.writeString(photos_count);
    }
    if (dest != null) {
      dest.writeString(it_value_count);
    }
    if (dest != null) {
      dest.writeString(feed_count);
    }
    if (dest != null) {
      dest.writeString(utype);
    }
    if (dest != null) {
      dest.writeString(number);
    }
  }

  /**
   * An empty holder; its one instance is the static Companion field.
   */
  public static final class Companion {
    private Companion() {
    }
  }


}
