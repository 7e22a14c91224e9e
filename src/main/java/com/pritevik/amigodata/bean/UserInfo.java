/*
 * A profile view that wraps a User, a list of SimplePhoto items and three strings (isblack,
 * isfollow, remark). Jackson maps it from JSON and Android parcels it as one unit. The strings
 * start at "" and reject null, while user and photos start null and accept null. writeToParcel and
 * the CREATOR share the order user, photos, isblack, isfollow, remark.
 */
package com.pritevik.amigodata.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class UserInfo implements Parcelable {

  public static final Companion Companion = new Companion();
  public static final Parcelable.Creator<UserInfo> CREATOR =
      new Parcelable.Creator<UserInfo>() {
        public UserInfo createFromParcel(Parcel source) {
          UserInfo thisObject = new UserInfo();
          // The nested User is rebuilt through its own CREATOR via readParcelable, so its entire
          // stream sits before the photo list.
          thisObject.setUser((User) source.readParcelable(User.class.getClassLoader()));
          // createTypedArrayList pairs with writeTypedList below and builds each item with
          // SimplePhoto.CREATOR.
          thisObject.setPhotos((List) source.createTypedArrayList(SimplePhoto.CREATOR));
          thisObject.setIsblack(source.readString());
          thisObject.setIsfollow(source.readString());
          thisObject.setRemark(source.readString());
          return thisObject;
        }

        public UserInfo[] newArray(int size) {
          return new UserInfo[size];
        }
      };
  private User user;

  public final User getUser() {
    return user;
  }

  public final void setUser(User user) {
    this.user = user;
  }

  private List<SimplePhoto> photos;

  public final List<SimplePhoto> getPhotos() {
    return photos;
  }

  public final void setPhotos(List<SimplePhoto> list) {
    photos = list;
  }

  private String isblack;

  public final String getIsblack() {
    return isblack;
  }

  public final void setIsblack(String isblack) {
    // A null argument throws here; isfollow and remark are guarded the same way.
    Intrinsics.checkParameterIsNotNull(isblack, "<set-?>");
    this.isblack = isblack;
  }

  private String isfollow;

  public final String getIsfollow() {
    return isfollow;
  }

  public final void setIsfollow(String isfollow) {
    Intrinsics.checkParameterIsNotNull(isfollow, "<set-?>");
    this.isfollow = isfollow;
  }

  private String remark;

  public final String getRemark() {
    return remark;
  }

  public final void setRemark(String remark) {
    Intrinsics.checkParameterIsNotNull(remark, "<set-?>");
    this.remark = remark;
  }


  public UserInfo() {
    isblack = "";
    isfollow = "";
    remark = "";
  }

  public int describeContents() {
    return 0;
  }

  /**
   * Each write is skipped when dest is null, so a null parcel receives nothing.
   */
  public void writeToParcel(Parcel dest, int flags) {
    if (dest != null) {
      dest.writeParcelable((Parcelable) user, 0);
    }
    if (dest != null) {
      // writeTypedList writes a count and then each element without its class name, which is why
      // the reader must name SimplePhoto.CREATOR. A null list is written as a marker that reads
      // back as null.
      dest.writeTypedList(photos);
    }
    if (dest != null) {
      dest.writeString(isblack);
    }
    if (dest != null) {
      dest.writeString(isfollow);
    }
    if (dest != null) {
      dest.writeString(remark);
    }
  }

  public static final class Companion {
    private Companion() {
    }
  }


}
