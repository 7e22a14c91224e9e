/*
 * Carries an article's banner, id and title and parcels all three as strings in the sequence
 * rec_banner, id, title, which the Parcel constructor reads back in the same sequence.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeArticle implements Parcelable {
    public String rec_banner;
    public String id;
    public String title;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.rec_banner);
        dest.writeString(this.id);
        dest.writeString(this.title);
    }

    public HomeArticle() {
    }

    /**
     * Protected, so a subclass can chain to it. Its reads must stay aligned with writeToParcel.
     */
    protected HomeArticle(Parcel in) {
        this.rec_banner = in.readString();
        this.id = in.readString();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<HomeArticle> CREATOR = new HomeArticleCreator();

    static final class HomeArticleCreator implements Parcelable.Creator<HomeArticle> {
        @Override
        public HomeArticle createFromParcel(Parcel source) {
            return new HomeArticle(source);
        }

        @Override
        public HomeArticle[] newArray(int size) {
            return new HomeArticle[size];
        }
    }
}
