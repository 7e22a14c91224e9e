/*
 * A topic category record of four strings (id, name, order, status) that Jackson maps from JSON
 * and Android parcels field by field. Each field starts as "" and each setter rejects null.
 * createFromParcel must read in the order that writeToParcel writes: id, name, order, status. Any
 * added field has to go in at the same position on both sides.
 */
package com.pritevik.amigodata.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class TopicType implements Parcelable {

  public static final Companion Companion = new Companion();
  public static final Parcelable.Creator<TopicType> CREATOR =
      new Parcelable.Creator<TopicType>() {
        // Builds the instance through the setters, so a null string read from the parcel would
        // throw in the setter's check.
        public TopicType createFromParcel(Parcel source) {
          TopicType thisObject = new TopicType();
          thisObject.setId(source.readString());
          thisObject.setName(source.readString());
          thisObject.setOrder(source.readString());
          thisObject.setStatus(source.readString());
          return thisObject;
        }

        public TopicType[] newArray(int size) {
          return new TopicType[size];
        }
      };
  private String id;
  private String name;
  private String order;
  private String status;

  public final String getId() {
    return id;
  }

  public final void setId(String id) {
    // Throws for null, so the field keeps its non-null invariant.
    Intrinsics.checkParameterIsNotNull(id, "<set-?>");
    this.id = id;
  }

  public final String getName() {
    return name;
  }

  public final void setName(String name) {
    Intrinsics.checkParameterIsNotNull(name, "<set-?>");
    this.name = name;
  }

  public final String getOrder() {
    return order;
  }

  public final void setOrder(String order) {
    Intrinsics.checkParameterIsNotNull(order, "<set-?>");
    this.order = order;
  }

  public final String getStatus() {
    return status;
  }

  public final void setStatus(String status) {
    Intrinsics.checkParameterIsNotNull(status, "<set-?>");
    this.status = status;
  }


  public TopicType() {
    id = "";
    name = "";
    order = "";
    status = "";
  }

  public int describeContents() {
    return 0;
  }

  /**
   * Each field is written only when dest is non-null; with a null dest the method writes nothing.
   */
  public void writeToParcel(Parcel dest, int flags) {
    if (dest != null) {
      dest.writeString(id);
    }
    if (dest != null) {
      dest.writeString(name);
    }
    if (dest != null) {
      dest.writeString(order);
    }
    if (dest != null) {
      dest.writeString(status);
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
