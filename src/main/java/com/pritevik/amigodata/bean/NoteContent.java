/*
 * Holds a note's text and its list of image strings, and lets Android copy it through a Parcel.
 * writeToParcel writes the text and then the list. CREATOR reads them back in that same order and
 * hands the list read to a NoteImageReader, so both sides must change together.
 */
package com.pritevik.amigodata.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class NoteContent implements Parcelable {
   private String text = "";
   private ArrayList<String> image;

   @Override   public int describeContents() {    return 0; }
   /**
    * With a null parcel nothing is written. Otherwise the text always goes ahead of the list,
    * which is the order createFromParcel depends on.
    */
   @Override   public void writeToParcel(Parcel p0, int p1) {
      if (p0 != null)
         p0.writeString(this.text);

      if (p0 != null) {
         p0.writeList((List) this.image);
      }
   }

   public static final Parcelable.Creator<NoteContent> CREATOR =
      (Parcelable.Creator) (new Parcelable.Creator<NoteContent>() {
         public NoteContent createFromParcel(Parcel source) {
            Intrinsics.checkParameterIsNotNull(source, "source");
            NoteContent content = new NoteContent();
            String text = source.readString();
            Intrinsics.checkExpressionValueIsNotNull((Object) text, "source.readString()");
            content.setText(text);
            // The image field comes back as a new ArrayList filled by NoteImageReader, not the
            // instance that was written.
            content.setImage((ArrayList) ((Function0) (new NoteImageReader(source))).invoke());
            return content;
         }
         public NoteContent[] newArray(int size) {
            return new NoteContent[size];
         }
      });

   public static final NoteContent.Companion Companion = new NoteContent.Companion((DefaultConstructorMarker) null);

   public final String getText() {   return text; }
   /**
    * Rejects null through the Kotlin runtime check, so text stays a non-null string that is empty
    * by default.
    */
   public final void setText(String text) {
      Intrinsics.checkParameterIsNotNull(text, "<set-?>");
      this.text = text;
   }

   public final ArrayList<String> getImage() {   return image; }
   public final void setImage(ArrayList<String> image) { this.image = image;  }

   public static final class Companion {
      private Companion() {  }
      public Companion(DefaultConstructorMarker marker) {  this();  }
   }
}
