/*
 * Comment record for an article, with private fields, counters and two nested User objects, user
 * and to_user. The only way it moves between components here is as a Parcelable. writeToParcel
 * emits 16 values and the Parcel constructor reads them back in the same order. Each User is
 * written with writeParcelable, so its class name travels with it.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AtricleComment implements Parcelable {
    private int reply_count;
    private String article_id;
    private String mtime;
    private String content;
    private User to_user;
    private User user;
    private String ctime;
    private String id;
    private String uid;
    private int readed_count;
    private int collect_count;
    private String to_id;
    private String ctime_str;
    private int praise_count;
    private int status;
    private String to_uid;

    public AtricleComment() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable writes a null marker when to_user is null, so an absent to_user
        // round-trips as null.
        dest.writeParcelable(this.to_user, 0);
        dest.writeString(this.to_id);
        dest.writeInt(this.readed_count);
        dest.writeString(this.ctime_str);
        dest.writeString(this.mtime);
        dest.writeInt(this.reply_count);
        dest.writeString(this.content);
        dest.writeInt(this.collect_count);
        dest.writeString(this.article_id);
        dest.writeString(this.uid);
        dest.writeString(this.to_uid);
        dest.writeString(this.ctime);
        dest.writeInt(this.praise_count);
        dest.writeString(this.id);
        dest.writeParcelable(this.user, 0);
        dest.writeInt(this.status);
    }

    protected AtricleComment(Parcel in) {
        // Passes User's class loader so the class name written above can be resolved when
        // unparcelling.
        this.to_user = in.readParcelable(User.class.getClassLoader());
        this.to_id = in.readString();
        this.readed_count = in.readInt();
        this.ctime_str = in.readString();
        this.mtime = in.readString();
        this.reply_count = in.readInt();
        this.content = in.readString();
        this.collect_count = in.readInt();
        this.article_id = in.readString();
        this.uid = in.readString();
        this.to_uid = in.readString();
        this.ctime = in.readString();
        this.praise_count = in.readInt();
        this.id = in.readString();
        this.user = in.readParcelable(User.class.getClassLoader());
        // The last read must match the last write, status as an int. Any new field must be
        // appended at the same position on both sides.
        this.status = in.readInt();
    }

    public static final Creator<AtricleComment> CREATOR = new AtricleCommentCreator();

    static final class AtricleCommentCreator implements Parcelable.Creator<AtricleComment> {
        @Override
        public AtricleComment createFromParcel(Parcel source) {
            return new AtricleComment(source);
        }

        @Override
        public AtricleComment[] newArray(int size) {
            return new AtricleComment[size];
        }
    }
}
