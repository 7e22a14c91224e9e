/*
 * Holds one item's id, title, banner, url and type strings and copies them through an Android
 * Parcel. writeToParcel writes the five strings in that order, and CREATOR.createFromParcel reads
 * them back in the same order into a new Shop through its setters. Unlike the JSON-bound classes
 * beside it, it carries no Jackson annotations.
 */
package com.pritevik.amigodata.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 商品信息
 */
public  final class Shop implements Parcelable {
   private String id = "";
   private String title = "";
   private String banner = "";
   private String url = "";
   private String type = "";

   @Override   public int describeContents() {  return 0; }
   @Override
   public void writeToParcel(Parcel p0, int p1) {

      // Five writes happen in a fixed order. Moving one, or inserting a field, shifts every later
      // read in createFromParcel by one slot.
      if (p0 != null)
         p0.writeString(this.id);

      if (p0 != null)
         p0.writeString(this.title);

      if (p0 != null)
         p0.writeString(this.banner);

      if (p0 != null)
         p0.writeString(this.url);

      if (p0 != null)
         p0.writeString(this.type);

   }

   public static final Parcelable.Creator<Shop> CREATOR =
      (Parcelable.Creator) (new Parcelable.Creator<Shop>() {
         // Example: a parcel holding "9", "t", "b", "u", "k" restores id "9", title "t", banner
         // "b", url "u" and type "k". Any null string makes its check throw, and no Shop is
         // returned.
         public Shop createFromParcel(Parcel source) {
            Intrinsics.checkParameterIsNotNull(source, "source");
            Shop shop = new Shop();
            String text = source.readString();
            Intrinsics.checkExpressionValueIsNotNull((Object) text, "source.readString()");
            shop.setId(text);
            text = source.readString();
            Intrinsics.checkExpressionValueIsNotNull((Object) text, "source.readString()");
            shop.setTitle(text);
            text = source.readString();
            Intrinsics.checkExpressionValueIsNotNull((Object) text, "source.readString()");
            shop.setBanner(text);
            text = source.readString();
            Intrinsics.checkExpressionValueIsNotNull((Object) text, "source.readString()");
            shop.setUrl(text);
            text = source.readString();
            Intrinsics.checkExpressionValueIsNotNull((Object) text, "source.readString()");
            shop.setType(text);
            return shop;
         }
         public Shop[] newArray(int size) { return new Shop[size]; }
      });

   /**
    * Companion has no members; this field holds its only instance.
    */
   public static final  Shop.Companion Companion = new  Shop.Companion((DefaultConstructorMarker) null);

   public final String getId() {  return id; }
   public final void setId(String id) {
      Intrinsics.checkParameterIsNotNull(id, "<set-?>");
      this.id = id;
   }

   public final String getTitle() {  return title;  }
   public final void setTitle(String title) {
      Intrinsics.checkParameterIsNotNull(title, "<set-?>");
      this.title = title;
   }

   public final String getBanner() {   return banner;   }
   public final void setBanner(String banner) {
      Intrinsics.checkParameterIsNotNull(banner, "<set-?>");
      this.banner = banner;
   }

   public final String getUrl() {   return url;  }
   public final void setUrl(String url) {
      Intrinsics.checkParameterIsNotNull(url, "<set-?>");
      this.url = url;
   }

   public final String getType() {    return type;   }
   /**
    * All five setters reject null, so each field keeps a non-null string that is empty by default.
    */
   public final void setType(String type) {
      Intrinsics.checkParameterIsNotNull(type, "<set-?>");
      this.type = type;
   }

   public static final class Companion {
      private Companion() {   }
      public Companion(DefaultConstructorMarker marker) {   this();  }
   }
}
