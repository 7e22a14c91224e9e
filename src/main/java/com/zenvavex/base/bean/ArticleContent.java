/*
 * One block of an article body, with fields for an image (src, alt, width, height) and for text
 * (content). type holds the kind of block, and IMG_TAG and P_TAG are the two tag strings declared
 * for it. Equality and hashing use only src, so all blocks with a null src are equal to each
 * other.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticleContent implements Parcelable {
    public static final String IMG_TAG = "img";
    public static final String P_TAG = "p";
    public String src;
    public String alt;
    public String width;
    public String type;
    public String content;
    public String height;

    public ArticleContent() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ArticleContent that = (ArticleContent) o;

        // A non-null src is compared with equals; a null src matches only another null src.
        return !(src != null ? !src.equals(that.src) : that.src != null);

    }

    @Override
    public int hashCode() {
        return src != null ? src.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes six strings, which the Parcel constructor reads back in this same order. width
        // and height are kept as strings, not numbers.
        dest.writeString(this.src);
        dest.writeString(this.width);
        dest.writeString(this.type);
        dest.writeString(this.content);
        dest.writeString(this.height);
        dest.writeString(this.alt);
    }

    protected ArticleContent(Parcel in) {
        this.src = in.readString();
        this.width = in.readString();
        this.type = in.readString();
        this.content = in.readString();
        this.height = in.readString();
        this.alt = in.readString();
    }

    public static final Creator<ArticleContent> CREATOR = new ArticleContentCreator();

    static final class ArticleContentCreator implements Parcelable.Creator<ArticleContent> {
        @Override
        public ArticleContent createFromParcel(Parcel source) {
            return new ArticleContent(source);
        }

        @Override
        public ArticleContent[] newArray(int size) {
            return new ArticleContent[size];
        }
    }
}
