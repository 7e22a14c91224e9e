/*
 * Holds a school's id, cname, ename and pinyin strings, bound from JSON by Jackson and copied
 * through an Android Parcel. writeToParcel writes the four strings in that order, and
 * createFromParcel reads them back in the same order, each through its setter. The parcel has no
 * field names, so both sides must keep one order. Jackson skips unknown JSON properties and leaves
 * out null fields when writing.
 */
package com.pritevik.amigodata.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * 学校 信息
 */
@JsonIgnoreProperties(
   ignoreUnknown = true
)
@JsonInclude(
   JsonInclude.Include.NON_NULL
)
public final class School implements Parcelable {
   private String id = "";
   private String cname = "";
   private String ename = "";
   private String pinyin = "";

   @Override   public int describeContents() {   return 0;  }
   /**
    * With a null parcel all four writes are skipped. With a real parcel all four happen, so the
    * reader never sees a partial record from this method.
    */
   @Override   public void writeToParcel(Parcel p0, int p1) {

      if (p0 != null)
         p0.writeString(this.id);

      if (p0 != null)
         p0.writeString(this.cname);

      if (p0 != null)
         p0.writeString(this.ename);

      if (p0 != null)
         p0.writeString(this.pinyin);

   }

   public static final Parcelable.Creator<School> CREATOR =
      (Parcelable.Creator) (new Parcelable.Creator<School>() {
         // Example: a parcel holding "1", "x", "y", "z" yields id "1", cname "x", ename "y" and
         // pinyin "z". A null among them makes its runtime check throw before the object is
         // returned.
         public School createFromParcel(Parcel source) {
            Intrinsics.checkParameterIsNotNull(source, "source");
            School binding = new School();
            String text = source.readString();
            Intrinsics.checkExpressionValueIsNotNull((Object) text, "source.readString()");
            binding.setId(text);
            text = source.readString();
            Intrinsics.checkExpressionValueIsNotNull((Object) text, "source.readString()");
            binding.setCname(text);
            text = source.readString();
            Intrinsics.checkExpressionValueIsNotNull((Object) text, "source.readString()");
            binding.setEname(text);
            text = source.readString();
            Intrinsics.checkExpressionValueIsNotNull((Object) text, "source.readString()");
            binding.setPinyin(text);
            return binding;
         }
         public School[] newArray(int size) { return  new School[size]; }
      });

   public static final School.Companion Companion = new School.Companion((DefaultConstructorMarker) null);

   public final String getId() {   return id; }
   public final void setId(String id) {
      Intrinsics.checkParameterIsNotNull(id, "<set-?>");
      this.id = id;
   }

   public final String getCname() {   return cname; }
   public final void setCname(String cname) {
      Intrinsics.checkParameterIsNotNull(cname, "<set-?>");
      this.cname = cname;
   }

   public final String getEname() {    return ename;   }
   public final void setEname(String ename) {
      Intrinsics.checkParameterIsNotNull(ename, "<set-?>");
      this.ename = ename;
   }

   public final String getPinyin() {   return pinyin;  }
   /**
    * Each setter rejects null, so a School filled through its setters, by CREATOR or by Jackson,
    * holds only non-null strings.
    */
   public final void setPinyin(String pinyin) {
      Intrinsics.checkParameterIsNotNull(pinyin, "<set-?>");
      this.pinyin = pinyin;
   }

   public static final class Companion {
      private Companion() {   }
      public Companion(DefaultConstructorMarker marker) {   this();  }
   }
}
