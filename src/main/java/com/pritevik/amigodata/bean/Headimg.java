/*
 * Carries two image strings, original and thumb, which can be read from JSON and passed between
 * components as a Parcel. writeToParcel writes original and then thumb, and the CREATOR from the
 * static block reads them in that order through the setters, which reject null.
 */
package com.pritevik.amigodata.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonIgnoreProperties( ignoreUnknown =true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class Headimg implements Parcelable {
    /**
     * Both fields start empty, so the non-null checks made when reading a parcel hold for any
     * instance written by this class.
     */
    private String original = "";
    private String thumb = "";

    public static final Parcelable.Creator<Headimg> CREATOR;
    public static final Headimg.Companion Companion;

    public final String getOriginal() {
        return this.original;
    }

    public final void setOriginal(String original) {
        Intrinsics.checkParameterIsNotNull(original, "<set-?>");
        this.original = original;
    }

    public final String getThumb() {
        return this.thumb;
    }

    public final void setThumb(String thumb) {
        Intrinsics.checkParameterIsNotNull(thumb, "<set-?>");
        this.thumb = thumb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A null parcel skips both writes, since each write has its own guard.
        if (parcel != null) {
            parcel.writeString(this.original);
        }

        if (parcel != null) {
            parcel.writeString(this.thumb);
        }

    }

    static {
        // Creates the Companion holder and the CREATOR once, at class load.
        Headimg.Companion companion = new Headimg.Companion((DefaultConstructorMarker) null);
        Companion = companion;
        CREATOR = new Parcelable.Creator<Headimg>() {
            @Override
            public Headimg createFromParcel(Parcel source) {
                Intrinsics.checkParameterIsNotNull(source, "source");
                Headimg headimg = new Headimg();
                String value = source.readString();
                // Throws if the string at this slot is null.
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                headimg.setOriginal(value);
                value = source.readString();
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                headimg.setThumb(value);
                return headimg;
            }

            @Override
            public Headimg[] newArray(int size) {
                // Returns a null-filled array of the given size.
                return new Headimg[size];
            }
        };
    }

    public static final class Companion {
        /**
         * The public constructor below only forwards here and leaves its marker unused.
         */
        private Companion(){}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
