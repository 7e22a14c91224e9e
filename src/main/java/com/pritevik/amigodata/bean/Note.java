/*
 * Describes one entry with string fields, a type code, and optional NoteContent, NoteParent and
 * User objects, and passes it as a Parcel. writeToParcel writes type, id, title, content, parent,
 * user, tag_esp and url, and the CREATOR from the static block reads them back in that order
 * through the setters. String fields default to empty and reject null, while the three object
 * fields may be null. HomeBean uses this CREATOR to rebuild its index_list.
 */
package com.pritevik.amigodata.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Note implements Parcelable{
    /**
     * These object fields may be null. Each is written as a parcelable, so NoteContent and
     * NoteParent must implement Parcelable for the casts in writeToParcel to succeed.
     */
    private NoteContent content;
    private User user;
    private NoteParent parent;
    private String type = "";
    private String id = "";
    private String title = "";
    private String tag_esp = "";
    private String url = "";
    /**
     * These codes are strings, so any comparison against type must use equals rather than == or a
     * numeric check.
     */
    public static final String POST_TYPE = "2";
    public static final String SERVICE_TYPE = "3";
    public static final String SUBJECTS_TYPE = "4";
    public static final String TOPIC_TYPE = "1";
    /**
     * HomeBean also uses this when it recreates its list of notes.
     */
    public static final Parcelable.Creator<Note> CREATOR;

    public static final Note.Companion Companion;

    public final String getType() {
        return this.type;
    }

    public final void setType(String type) {
        // Throws on null; each string setter repeats this guard.
        Intrinsics.checkParameterIsNotNull(type, "<set-?>");
        this.type = type;
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        Intrinsics.checkParameterIsNotNull(id, "<set-?>");
        this.id = id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        Intrinsics.checkParameterIsNotNull(title, "<set-?>");
        this.title = title;
    }

    public final NoteContent getContent() {
        return this.content;
    }

    public final void setContent(NoteContent content) {
        this.content = content;
    }

    public final NoteParent getParent() {
        return this.parent;
    }

    public final void setParent(NoteParent parent) {
        this.parent = parent;
    }

    public final User getUser() {
        return this.user;
    }

    public final void setUser(User user) {
        this.user = user;
    }

    public final String getTag_esp() {
        return this.tag_esp;
    }

    public final void setTag_esp(String tag_esp) {
        Intrinsics.checkParameterIsNotNull(tag_esp, "<set-?>");
        this.tag_esp = tag_esp;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        Intrinsics.checkParameterIsNotNull(url, "<set-?>");
        this.url = url;
    }

    @Override
    public int describeContents() {
        // Zero, because there are no file descriptors in the output.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Every write has its own null test, so a null parcel leaves the method without writing
        // anything.
        if (parcel != null) {
            parcel.writeString(this.type);
        }

        if (parcel != null) {
            parcel.writeString(this.id);
        }

        if (parcel != null) {
            parcel.writeString(this.title);
        }

        if (parcel != null) {
            // The three objects are written back to back and read back to back in the same order.
            // A null object is written as a null marker and read back as null.
            parcel.writeParcelable((Parcelable) this.content, 0);
        }

        if (parcel != null) {
            parcel.writeParcelable((Parcelable) this.parent, 0);
        }

        if (parcel != null) {
            parcel.writeParcelable((Parcelable) this.user, 0);
        }

        if (parcel != null) {
            parcel.writeString(this.tag_esp);
        }

        if (parcel != null) {
            parcel.writeString(this.url);
        }

    }

    static {
        Note.Companion companion = new Note.Companion((DefaultConstructorMarker) null);
        Companion = companion;
        CREATOR = new Parcelable.Creator<Note>() {
            @Override
            public Note createFromParcel(Parcel source) {
                Intrinsics.checkParameterIsNotNull(source, "source");
                Note note = new Note();
                String value = source.readString();
                // Throws if the parcel holds null here. Parcels written by writeToParcel never do,
                // because the string fields cannot be null.
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                note.setType(value);
                value = source.readString();
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                note.setId(value);
                value = source.readString();
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                note.setTitle(value);
                // Each nested read uses the matching class's loader so the stored class can be
                // resolved.
                note.setContent((NoteContent) source.readParcelable(NoteContent.class.getClassLoader()));
                note.setParent((NoteParent) source.readParcelable(NoteParent.class.getClassLoader()));
                note.setUser((User) source.readParcelable(User.class.getClassLoader()));
                value = source.readString();
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                note.setTag_esp(value);
                value = source.readString();
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                note.setUrl(value);
                return note;
            }

            @Override
            public Note[] newArray(int size) {
                // Returns an array of null entries of the requested size.
                return new Note[size];
            }
        };
    }

    /**
     * A holder with no members whose public constructor ignores its marker.
     */
    public static final class Companion {
        private Companion(){
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
