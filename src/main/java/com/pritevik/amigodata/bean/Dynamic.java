/*
 * Represents one feed entry with string fields and an optional User; it can be read from JSON
 * through Jackson and passed between Android components as a Parcel. JSON binding goes through the
 * getters and setters. Parcelling goes through writeToParcel and the CREATOR built in the static
 * block, which must handle the thirteen fields in the same order: id, uid, type, cid, title1,
 * title2, desc, image, user, ctime, note_id, note_title, sex. String fields default to empty and
 * their setters reject null, while user may be null.
 */
package com.pritevik.amigodata.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * ignoreUnknown lets Jackson skip JSON properties that have no matching setter instead of failing.
 * NON_NULL leaves null properties out of serialized JSON; here only user can be null.
 */
@JsonIgnoreProperties( ignoreUnknown =true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class Dynamic implements Parcelable {
    public static final Parcelable.Creator<Dynamic> CREATOR;
    public static final Dynamic.Companion Companion;
    /**
     * All string fields start empty, so a JSON document that omits a property leaves it as an
     * empty string, not null.
     */
    private String cid = "";
    private String ctime = "";
    private String desc = "";
    private String id = "";
    private String image = "";
    private String note_id = "";
    private String note_title = "";
    private String sex = "";
    private String title1 = "";
    private String title2 = "";
    private String type = "";
    /**
     * The only nullable field: setUser does not check it, and it is written to the parcel as a
     * possibly null parcelable.
     */
    private User user;
    private String uid = "";

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        // Rejects null with an exception, so a JSON null for this property fails binding rather
        // than being stored. The same check guards every string setter.
        Intrinsics.checkParameterIsNotNull(id, "<set-?>");
        this.id = id;
    }

    public final String getUid() {
        return this.uid;
    }

    public final void setUid(String uid) {
        Intrinsics.checkParameterIsNotNull(uid, "<set-?>");
        this.uid = uid;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String type) {
        Intrinsics.checkParameterIsNotNull(type, "<set-?>");
        this.type = type;
    }

    public final String getCid() {
        return this.cid;
    }

    public final void setCid(String cid) {
        Intrinsics.checkParameterIsNotNull(cid, "<set-?>");
        this.cid = cid;
    }

    public final String getTitle1() {
        return this.title1;
    }

    public final void setTitle1(String title1) {
        Intrinsics.checkParameterIsNotNull(title1, "<set-?>");
        this.title1 = title1;
    }

    public final String getTitle2() {
        return this.title2;
    }

    public final void setTitle2(String title2) {
        Intrinsics.checkParameterIsNotNull(title2, "<set-?>");
        this.title2 = title2;
    }

    public final String getDesc() {
        return this.desc;
    }

    public final void setDesc(String desc) {
        Intrinsics.checkParameterIsNotNull(desc, "<set-?>");
        this.desc = desc;
    }

    public final String getImage() {
        return this.image;
    }

    public final void setImage(String image) {
        Intrinsics.checkParameterIsNotNull(image, "<set-?>");
        this.image = image;
    }

    public final User getUser() {
        return this.user;
    }

    public final void setUser(User user) {
        // Accepts null, so callers of getUser must handle a missing user.
        this.user = user;
    }

    public final String getCtime() {
        return this.ctime;
    }

    public final void setCtime(String ctime) {
        Intrinsics.checkParameterIsNotNull(ctime, "<set-?>");
        this.ctime = ctime;
    }

    public final String getNote_id() {
        return this.note_id;
    }

    public final void setNote_id(String note_id) {
        Intrinsics.checkParameterIsNotNull(note_id, "<set-?>");
        this.note_id = note_id;
    }

    public final String getNote_title() {
        return this.note_title;
    }

    public final void setNote_title(String note_title) {
        Intrinsics.checkParameterIsNotNull(note_title, "<set-?>");
        this.note_title = note_title;
    }

    public final String getSex() {
        return this.sex;
    }

    public final void setSex(String sex) {
        Intrinsics.checkParameterIsNotNull(sex, "<set-?>");
        this.sex = sex;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents mask is zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Every write is wrapped in its own null test, so a null parcel makes the method do
        // nothing. With a real parcel, all thirteen fields are written in an order that differs
        // from the field declarations and that createFromParcel repeats exactly.
        if (parcel != null) {
            parcel.writeString(this.id);
        }

        if (parcel != null) {
            parcel.writeString(this.uid);
        }

        if (parcel != null) {
            parcel.writeString(this.type);
        }

        if (parcel != null) {
            parcel.writeString(this.cid);
        }

        if (parcel != null) {
            parcel.writeString(this.title1);
        }

        if (parcel != null) {
            parcel.writeString(this.title2);
        }

        if (parcel != null) {
            parcel.writeString(this.desc);
        }

        if (parcel != null) {
            parcel.writeString(this.image);
        }

        if (parcel != null) {
            // user sits in the middle of the sequence, after image and before ctime. The cast
            // needs User to be Parcelable, and a null user is written as a null marker.
            parcel.writeParcelable((Parcelable) this.user, 0);
        }

        if (parcel != null) {
            parcel.writeString(this.ctime);
        }

        if (parcel != null) {
            parcel.writeString(this.note_id);
        }

        if (parcel != null) {
            parcel.writeString(this.note_title);
        }

        if (parcel != null) {
            // sex is the last value written, so any new field appended here must also be read
            // after setSex in createFromParcel.
            parcel.writeString(this.sex);
        }

    }

    static {
        // Runs once at class load to create the Companion holder and the CREATOR.
        Dynamic.Companion companion = new Dynamic.Companion((DefaultConstructorMarker) null);
        Companion = companion;
        CREATOR = new Parcelable.Creator<Dynamic>() {
            @Override
            public Dynamic createFromParcel(Parcel source) {
                // Throws for a null source before any read takes place.
                Intrinsics.checkParameterIsNotNull(source, "source");
                Dynamic dynamic = new Dynamic();
                String value = source.readString();
                // Fails if the parcel has a null string at this slot. Parcels from writeToParcel
                // never contain one, because the string fields cannot be null.
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                dynamic.setId(value);
                value = source.readString();
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                dynamic.setUid(value);
                value = source.readString();
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                dynamic.setType(value);
                value = source.readString();
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                dynamic.setCid(value);
                value = source.readString();
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                dynamic.setTitle1(value);
                value = source.readString();
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                dynamic.setTitle2(value);
                value = source.readString();
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                dynamic.setDesc(value);
                value = source.readString();
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                dynamic.setImage(value);
                // Reads the user with User's class loader at the same position it was written, so
                // a user written as null comes back as null.
                dynamic.setUser((User) source.readParcelable(User.class.getClassLoader()));
                value = source.readString();
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                dynamic.setCtime(value);
                value = source.readString();
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                dynamic.setNote_id(value);
                value = source.readString();
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                dynamic.setNote_title(value);
                value = source.readString();
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                // After this read the parcel position sits just past the last field, which matches
                // the end of writeToParcel.
                dynamic.setSex(value);
                return dynamic;
            }

            @Override
            public Dynamic[] newArray(int size) {
                // Creates an array of null entries of the given size for the platform's array
                // unparcelling.
                return new Dynamic[size];
            }
        };
    }

    /**
     * Empty holder whose public constructor ignores its marker and forwards to the private one.
     */
    public static final class Companion {
        private Companion() {
            super();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
