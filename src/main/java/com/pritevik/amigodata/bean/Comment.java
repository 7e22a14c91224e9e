/*
 * Holds one comment record with string fields and two optional User references, and moves it
 * between Android components as a Parcel. writeToParcel writes the twelve fields in one fixed
 * order, and the CREATOR built in the static block reads them back in that same order into a fresh
 * instance through the setters. Strings start empty and their setters reject null, so the reader
 * can insist on non-null strings, while the two User fields may stay null. Any field added or
 * moved must change both sides in step.
 */
package com.pritevik.amigodata.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implements Parcelable, so the public static CREATOR field must exist for the platform to rebuild
 * instances from a Parcel.
 */
public final class Comment implements Parcelable {
    /**
     * 文章回复 at_user
     */
    private User at_user;
    /**
     * Every string field starts as an empty string rather than null, which keeps the non-null read
     * checks in the CREATOR valid for parcels written by this class.
     */
    private String at_uid = "";
    /**
     * 评论内容
     */
    private String content = "";
    /**
     * 评论时间
     */
    private String ctime = "";
    /**
     * 评论时间 字符串
     */
    private String ctime_str = "";
    private String id = "";
    private String note_id = "";
    /**
     * Kept as a string like the other fields, and nothing here parses it as a number.
     */
    private String parisecount = "";
    private String post_id = "";
    /**
     * 评论状态
     */
    private String status = "";
    /**
     * 评论用户 user
     */
    private User user;

    private String uid = "";
    public static final Parcelable.Creator<Comment> CREATOR;
    public static final Comment.Companion Companion;

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        // checkParameterIsNotNull throws on a null argument, so a string field can never become
        // null through a setter; the same guard sits in each string setter.
        Intrinsics.checkParameterIsNotNull(id, "<set-?>");
        this.id = id;
    }

    public final String getNote_id() {
        return this.note_id;
    }

    public final void setNote_id(String note_id) {
        Intrinsics.checkParameterIsNotNull(note_id, "<set-?>");
        this.note_id = note_id;
    }

    public final String getPost_id() {
        return this.post_id;
    }

    public final void setPost_id(String post_id) {
        Intrinsics.checkParameterIsNotNull(post_id, "<set-?>");
        this.post_id = post_id;
    }

    public final String getCtime() {
        return this.ctime;
    }

    public final void setCtime(String ctime) {
        Intrinsics.checkParameterIsNotNull(ctime, "<set-?>");
        this.ctime = ctime;
    }

    public final String getUid() {
        return this.uid;
    }

    public final void setUid(String uid) {
        Intrinsics.checkParameterIsNotNull(uid, "<set-?>");
        this.uid = uid;
    }

    public final String getAt_uid() {
        return this.at_uid;
    }

    public final void setAt_uid(String at_uid) {
        Intrinsics.checkParameterIsNotNull(at_uid, "<set-?>");
        this.at_uid = at_uid;
    }

    public final String getParisecount() {
        return this.parisecount;
    }

    public final void setParisecount(String parisecount) {
        Intrinsics.checkParameterIsNotNull(parisecount, "<set-?>");
        this.parisecount = parisecount;
    }

    public final String getContent() {
        return this.content;
    }

    public final void setContent(String content) {
        Intrinsics.checkParameterIsNotNull(content, "<set-?>");
        this.content = content;
    }

    public final String getStatus() {
        return this.status;
    }

    public final void setStatus(String status) {
        Intrinsics.checkParameterIsNotNull(status, "<set-?>");
        this.status = status;
    }

    public final User getUser() {
        return this.user;
    }

    /**
     * There is no null check here, because user and at_user may be null and are then written as
     * null parcelables.
     */
    public final void setUser(User user) {
        this.user = user;
    }

    public final User getAt_user() {
        return this.at_user;
    }

    public final void setAt_user(User at_user) {
        this.at_user = at_user;
    }

    public final String getCtime_str() {
        return this.ctime_str;
    }

    public final void setCtime_str(String ctime_str) {
        Intrinsics.checkParameterIsNotNull(ctime_str, "<set-?>");
        this.ctime_str = ctime_str;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are included in the flattened form.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each write is guarded by its own null test, so a null parcel skips every write and the
        // method returns without output; the guards do not change the order of writes.
        if (parcel != null) {
            parcel.writeString(this.id);
        }

        if (parcel != null) {
            parcel.writeString(this.note_id);
        }

        if (parcel != null) {
            parcel.writeString(this.post_id);
        }

        if (parcel != null) {
            parcel.writeString(this.ctime);
        }

        if (parcel != null) {
            parcel.writeString(this.uid);
        }

        if (parcel != null) {
            parcel.writeString(this.at_uid);
        }

        if (parcel != null) {
            parcel.writeString(this.parisecount);
        }

        if (parcel != null) {
            parcel.writeString(this.content);
        }

        if (parcel != null) {
            parcel.writeString(this.status);
        }

        if (parcel != null) {
            // The cast requires User to implement Parcelable. A null user is written as a null
            // entry, which the reader turns back into null.
            parcel.writeParcelable((Parcelable) this.user, 0);
        }

        if (parcel != null) {
            parcel.writeParcelable((Parcelable) this.at_user, 0);
        }

        if (parcel != null) {
            // ctime_str is written last although it is declared early, and createFromParcel reads
            // it last too; the two sequences must stay identical or values land in the wrong
            // fields.
            parcel.writeString(this.ctime_str);
        }

    }

    static {
        // Builds the empty Companion holder and the CREATOR once, when the class is first loaded.
        Comment.Companion companion = new Comment.Companion((DefaultConstructorMarker) null);
        Companion = companion;
        CREATOR = new Parcelable.Creator<Comment>() {
            @Override
            public Comment createFromParcel(Parcel source) {
                Intrinsics.checkParameterIsNotNull(source, "source");
                Comment comment = new Comment();
                String value = source.readString();
                // Throws if the parcel holds a null string at this position, which a parcel from
                // writeToParcel does not, since every written string is non-null.
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                comment.setId(value);
                value = source.readString();
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                comment.setNote_id(value);
                value = source.readString();
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                comment.setPost_id(value);
                value = source.readString();
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                comment.setCtime(value);
                value = source.readString();
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                comment.setUid(value);
                value = source.readString();
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                comment.setAt_uid(value);
                value = source.readString();
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                comment.setParisecount(value);
                value = source.readString();
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                comment.setContent(value);
                value = source.readString();
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                comment.setStatus(value);
                // Uses User's class loader so the nested parcelable's class can be resolved; both
                // users are read between status and ctime_str to mirror the write order.
                comment.setUser((User) source.readParcelable(User.class.getClassLoader()));
                comment.setAt_user((User) source.readParcelable(User.class.getClassLoader()));
                value = source.readString();
                Intrinsics.checkExpressionValueIsNotNull(value, "source.readString()");
                comment.setCtime_str(value);
                return comment;
            }

            @Override
            public Comment[] newArray(int size) {
                // Returns an array of null slots of the requested size, as the platform expects
                // when it unparcels arrays.
                return new Comment[size];
            }
        };
    }

    /**
     * Carries no members of its own; its public constructor only forwards to the private one and
     * ignores the marker argument.
     */
    public static final class Companion {
        private Companion(){
            super();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
