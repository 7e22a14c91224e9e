/*
 * Turns a Parcel into a zero-argument function that reads the next list entry into a new ArrayList
 * of strings. PostContent invokes it once, after reading the text field.
 */
package com.pritevik.amigodata.bean;

import android.os.Parcel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the image list of a {@link PostContent} back from a parcel.
 */
final class PostImageReader extends Lambda implements Function0 {
   final Parcel parcel;


   public final Object invoke() {   return this.readImages();  }

   public final ArrayList<String> readImages() {
      ArrayList<String> list = new ArrayList<String>();
      this.parcel.readList((List) list, String.class.getClassLoader());
      return list;
   }

   PostImageReader(Parcel parcel) {
      // Arity 0 matches Function0.
      super(0);   this.parcel = parcel;
   }
}
