/*
 * Holds a post's text and image list, bound from JSON by Jackson and copied through an Android
 * Parcel. Jackson skips JSON properties it does not know and, when writing, leaves out null fields
 * such as an unset image list. The parcel carries the text and then the list, and createFromParcel
 * reads them in that order with a PostImageReader.
 */
package com.pritevik.amigodata.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * 帖子的详细内容
 */
@JsonIgnoreProperties(
   ignoreUnknown = true
)
@JsonInclude(
   JsonInclude.Include.NON_NULL
)
public final class PostContent  implements Parcelable {
   private String text = "";
   private List<String> image;

   @Override   public int describeContents() { return 0;  }
   /**
    * A null parcel makes this write nothing. The text must stay ahead of the list to match the
    * reader.
    */
   @Override   public void writeToParcel(Parcel p0, int p1) {
      if (p0 != null)
         p0.writeString(this.text);

      if (p0 != null) {
         p0.writeList(this.image);
      }
   }

   public static final Creator<PostContent> CREATOR =
      (Creator) (new Creator<PostContent>() {
         public PostContent createFromParcel(Parcel source) {
            Intrinsics.checkParameterIsNotNull(source, "source");
            PostContent content = new PostContent();
            String text = source.readString();
            Intrinsics.checkExpressionValueIsNotNull((Object) text, "source.readString()");
            content.setText(text);
            // The restored image field is the new ArrayList built by PostImageReader, typed here
            // as a plain List.
            content.setImage((List) ((Function0) (new PostImageReader(source))).invoke());
            return content;
         }
         public PostContent[] newArray(int size) { return  new PostContent[size]; }
      });

   public static final PostContent.Companion Companion = new PostContent.Companion((DefaultConstructorMarker) null);

   public final String getText() {  return text;  }
   public final void setText(String text) {
      Intrinsics.checkParameterIsNotNull(text, "<set-?>");
      this.text = text;
   }

   public final List<String> getImage() {  return image;  }

   /**
    * Accepts null, unlike setText.
    */
   public final void setImage(List<String> image) {  this.image = image;  }

   public static final class Companion {
      private Companion() {   }
      public Companion(DefaultConstructorMarker marker) {   this();   }
   }
}
