/*
 * Carries three strings, id, name and title, and copies them through an Android Parcel.
 * writeToParcel and CREATOR.createFromParcel both use the order id, name, title, and the parcel
 * holds no field names, so that order is the only link between the two sides. For example, writing
 * id "7", name "a" and title "b" puts "7", "a", "b" in the parcel, and reading assigns them back
 * in turn; reordering only one side would load name into id.
 */
package com.pritevik.amigodata.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NoteParent implements Parcelable {
   private String id = "";
   private String name = "";
   private String title = "";

   @Override   public int describeContents() {    return 0;  }
   @Override   public void writeToParcel(Parcel p0, int p1) {
      if (p0 != null)
         p0.writeString(this.id);

      if (p0 != null)
         p0.writeString(this.name);

      if (p0 != null)
         p0.writeString(this.title);

   }

   public static final Parcelable.Creator<NoteParent> CREATOR =
      (Parcelable.Creator) (new Parcelable.Creator<NoteParent>() {
         public NoteParent createFromParcel(Parcel source) {
            Intrinsics.checkParameterIsNotNull(source, "source");
            NoteParent binding = new NoteParent();
            // Each value read is checked before its setter runs, so a null string in the parcel
            // makes the Kotlin runtime check throw instead of storing null.
            String text = source.readString();
            Intrinsics.checkExpressionValueIsNotNull((Object) text, "source.readString()");
            binding.setId(text);
            text = source.readString();
            Intrinsics.checkExpressionValueIsNotNull((Object) text, "source.readString()");
            binding.setName(text);
            text = source.readString();
            Intrinsics.checkExpressionValueIsNotNull((Object) text, "source.readString()");
            binding.setTitle(text);
            return binding;
         }
         public NoteParent[] newArray(int size) { return  new NoteParent[size];  }
      });

   public static final NoteParent.Companion Companion = new NoteParent.Companion((DefaultConstructorMarker) null);

   public final String getId() {  return id;  }
   /**
    * Every setter here rejects null, so the getters return a string, which is empty until set.
    */
   public final void setId(String id) {
      Intrinsics.checkParameterIsNotNull(id, "<set-?>");
      this.id = id;
   }

   public final String getName() {   return name;  }
   public final void setName(String name) {
      Intrinsics.checkParameterIsNotNull(name, "<set-?>");
      this.name = name;
   }

   public final String getTitle() {   return title;  }
   public final void setTitle(String title) {
      Intrinsics.checkParameterIsNotNull(title, "<set-?>");
      this.title = title;
   }

   public static final class Companion {
      private Companion() {   }
      public Companion(DefaultConstructorMarker marker) {  this();   }
   }
}
