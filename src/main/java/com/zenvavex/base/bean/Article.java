/*
 * Plain data holder for an article entry, with public fields, carried between Android components
 * as a Parcelable. Equality and hashing depend only on id, so two instances with the same id but
 * different counts compare equal and collapse into one in hash sets. writeToParcel and the Parcel
 * constructor must list the fields in the same order with the same types. CREATOR routes
 * unparcelling through that constructor.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Article implements Parcelable {

    public String att_img;
    public int praise_count;
    public int status;
    public String id;
    public String desc;
    public String shorttitle;
    public String ctime_str;
    public String title;  // title
    public String category_id;
    public int readed_count; // 阅读数量
    public String updated_at;
    public String link;
    public String tags; // 标签
    public String uid;
    public String order;
    public int comment_count;
    public String mtime;
    public int collect_count;
    public int praise;
    public int collect;
    public String created_at;
    public String ctime;

    public Article() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Article article = (Article) o;

        // If id is non-null it is compared with equals; otherwise the articles are equal only when
        // the other id is also null.
        return !(id != null ? !id.equals(article.id) : article.id != null);

    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which is consistent with equals treating all null-id articles as
        // equal.
        return id != null ? id.hashCode() : 0;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format. The constructor reads these 22 values back in
        // exactly this sequence, so adding or reordering a field means changing both sides.
        dest.writeInt(this.comment_count);
        dest.writeString(this.shorttitle);
        dest.writeString(this.link);
        dest.writeString(this.created_at);
        dest.writeInt(this.readed_count);
        dest.writeString(this.title);
        dest.writeString(this.mtime);
        dest.writeInt(this.collect_count);
        dest.writeInt(this.praise);
        dest.writeString(this.tags);
        dest.writeString(this.uid);
        dest.writeString(this.category_id);
        dest.writeString(this.updated_at);
        dest.writeString(this.ctime);
        dest.writeInt(this.praise_count);
        dest.writeString(this.id);
        dest.writeString(this.att_img);
        dest.writeString(this.desc);
        dest.writeInt(this.status);
        dest.writeString(this.order);
        dest.writeString(this.ctime_str);
        dest.writeInt(this.collect);
    }

    /**
     * Mirrors writeToParcel field by field. A mismatch would shift every later value, either
     * misassigning fields or pairing a readInt with a written string.
     */
    protected Article(Parcel in) {
        this.comment_count = in.readInt();
        this.shorttitle = in.readString();
        this.link = in.readString();
        this.created_at = in.readString();
        this.readed_count = in.readInt();
        this.title = in.readString();
        this.mtime = in.readString();
        this.collect_count = in.readInt();
        this.praise = in.readInt();
        this.tags = in.readString();
        this.uid = in.readString();
        this.category_id = in.readString();
        this.updated_at = in.readString();
        this.ctime = in.readString();
        this.praise_count = in.readInt();
        this.id = in.readString();
        this.att_img = in.readString();
        this.desc = in.readString();
        this.status = in.readInt();
        this.order = in.readString();
        this.ctime_str = in.readString();
        this.collect = in.readInt();
    }

    /**
     * The platform looks up this public static field to recreate instances from a Parcel.
     */
    public static final Creator<Article> CREATOR = new ArticleCreator();

    static final class ArticleCreator implements Parcelable.Creator<Article> {
        @Override
        public Article createFromParcel(Parcel source) {
            return new Article(source);
        }

        @Override
        public Article[] newArray(int size) {
            // Returns an array of nulls of the requested size, which Parcel uses when reading
            // typed arrays.
            return new Article[size];
        }
    }
}
