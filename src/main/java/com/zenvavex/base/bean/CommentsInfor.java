/*
 * A list of Comment entries plus three float values, score1 to score3, parcelled as a generic list
 * followed by the floats. The Parcel constructor allocates a new ArrayList before readList, so a
 * null comments list comes back empty rather than null.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CommentsInfor implements Parcelable {

    public List<Comment> comments;
    public float score1;
    public float score2;
    public float score3;

    public CommentsInfor() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.comments);
        dest.writeFloat(this.score1);
        dest.writeFloat(this.score2);
        dest.writeFloat(this.score3);
    }

    protected CommentsInfor(Parcel in) {
        this.comments = new ArrayList<Comment>();
        // Comment's class loader lets readList find Comment, whose CREATOR then rebuilds each
        // element along with its nested User and ServiceBean.
        in.readList(this.comments, Comment.class.getClassLoader());
        this.score1 = in.readFloat();
        this.score2 = in.readFloat();
        this.score3 = in.readFloat();
    }

    public static final Parcelable.Creator<CommentsInfor> CREATOR = new CommentsInforCreator();

    static final class CommentsInforCreator implements Parcelable.Creator<CommentsInfor> {
        @Override
        public CommentsInfor createFromParcel(Parcel source) {
            return new CommentsInfor(source);
        }

        @Override
        public CommentsInfor[] newArray(int size) {
            return new CommentsInfor[size];
        }
    }
}
