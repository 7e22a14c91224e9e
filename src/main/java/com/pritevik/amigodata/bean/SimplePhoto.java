/*
 * Pairs a photo id with a Headimg attach_path, bound from JSON by Jackson and copied through an
 * Android Parcel. The parcel holds the id string and then attach_path written as a nested
 * Parcelable. CREATOR reads them in the same order, using Headimg's class loader to rebuild the
 * nested value.
 */
package com.pritevik.amigodata.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * 图片信息
 */
@JsonIgnoreProperties(
   ignoreUnknown = true
)
@JsonInclude(
   JsonInclude.Include.NON_NULL
)
public final class SimplePhoto implements Parcelable {
   private String id = "";
   private Headimg attach_path;
   public static final SimplePhoto.Companion Companion = new SimplePhoto.Companion((DefaultConstructorMarker) null);

   @Override   public int describeContents() {   return 0;  }
   @Override
   public void writeToParcel(Parcel p0, int p1) {

      if (p0 != null)
         p0.writeString(this.id);

      // The cast requires attach_path to be a Parcelable at run time. Flags 0 passes no write
      // options to the nested object.
      if (p0 != null)
         p0.writeParcelable((Parcelable) this.attach_path, 0);

   }

   public static final class Companion {
      private Companion() {  }
      public Companion(DefaultConstructorMarker marker) {  this(); }
   }

   public static final Parcelable.Creator<SimplePhoto> CREATOR =
      (Parcelable.Creator) (new Parcelable.Creator<SimplePhoto>() {
         public SimplePhoto createFromParcel(Parcel source) {
            Intrinsics.checkParameterIsNotNull(source, "source");
            SimplePhoto photo = new SimplePhoto();
            String text = source.readString();
            Intrinsics.checkExpressionValueIsNotNull((Object) text, "source.readString()");
            photo.setId(text);
            // readParcelable looks up the nested object's creator through Headimg's class loader,
            // and the result is cast back to Headimg.
            photo.setAttach_path((Headimg) source.readParcelable(Headimg.class.getClassLoader()));
            return photo;
         }
         public SimplePhoto[] newArray(int size) { return new SimplePhoto[size];  }
      });

   public final String getId() {    return this.id;  }
   public final void setId(String id) {
      Intrinsics.checkParameterIsNotNull(id, "<set-?>");
      this.id = id;
   }

   public final Headimg getAttach_path() {
      return this.attach_path;
   }

   /**
    * There is no null check here, unlike setId, so attach_path may be null.
    */
   public final void setAttach_path(Headimg attach_path) {
      this.attach_path = attach_path;
   }
}
