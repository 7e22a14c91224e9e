/*
 * Full article payload: the Article-style fields plus body blocks, authors and a c_users list. The
 * JSON library fills the three lists through JsonListField, which names each list's key and
 * element class. Here status and comment_count are strings and uid is an int, and equality is by
 * identity because equals is not overridden. Parcelling writes 26 values in a fixed order that the
 * Parcel constructor mirrors, using generic lists for content and author and a typed list for
 * c_users.
 */
package com.zenvavex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvarex.json.parse.annotation.JsonListField;

import java.util.ArrayList;
import java.util.List;

public class ArticleDetail implements Parcelable {

    /**
     * The className string names the element type for the parser, so renaming or moving
     * ArticleContent means updating this string too.
     */
    @JsonListField(key = "content", className = "com.zenvavex.base.bean.ArticleContent")
    public List<ArticleContent> content;
    public String desc;
    public int readed_count; // 阅读数量

    @JsonListField(key = "c_users", className = "com.zenvavex.base.bean.User")
    public List<User> c_users;

    public String id;
    public String link;
    public String order;
    public int collect_count;
    public String updated_at;
    public String ctime;
    @JsonListField(key = "author", className = "com.zenvavex.base.bean.Author")
    public List<Author> author;
    public int uid;
    public int praise;
    public String status;
    public String shorttitle;
    public String category_id;
    public String mtime;
    public String c_uid;
    public String tags;
    public String att_img;
    public int praise_count;
    public int collect;
    public String title;
    public String created_at;
    public String ctime_str;
    public String comment_count;

    public ArticleDetail() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.comment_count);
        dest.writeString(this.link);
        dest.writeString(this.created_at);
        dest.writeString(this.ctime_str);
        dest.writeString(this.title);
        dest.writeString(this.mtime);
        // writeList stores each Parcelable element with its class name, so the reading side needs
        // a class loader that can find ArticleContent.
        dest.writeList(this.content);
        dest.writeInt(this.uid);
        dest.writeString(this.category_id);
        dest.writeString(this.c_uid);
        dest.writeString(this.updated_at);
        dest.writeString(this.ctime);
        dest.writeString(this.id);
        dest.writeString(this.att_img);
        dest.writeString(this.order);
        dest.writeString(this.shorttitle);
        dest.writeList(this.author);
        // A typed list is written without per-element class names, so the reader must use
        // User.CREATOR at this position rather than readList.
        dest.writeTypedList(this.c_users);
        dest.writeInt(this.readed_count);
        dest.writeInt(this.collect_count);
        dest.writeInt(this.praise);
        dest.writeString(this.tags);
        dest.writeInt(this.praise_count);
        dest.writeInt(this.collect);
        dest.writeString(this.desc);
        dest.writeString(this.status);
    }

    protected ArticleDetail(Parcel in) {
        this.comment_count = in.readString();
        this.link = in.readString();
        this.created_at = in.readString();
        this.ctime_str = in.readString();
        this.title = in.readString();
        this.mtime = in.readString();
        // A fresh list is created first because readList appends into an existing list. A null
        // content list that was written comes back as an empty list.
        this.content = new ArrayList<ArticleContent>();
        in.readList(this.content, ArticleContent.class.getClassLoader());
        this.uid = in.readInt();
        this.category_id = in.readString();
        this.c_uid = in.readString();
        this.updated_at = in.readString();
        this.ctime = in.readString();
        this.id = in.readString();
        this.att_img = in.readString();
        this.order = in.readString();
        this.shorttitle = in.readString();
        this.author = new ArrayList<Author>();
        in.readList(this.author, Author.class.getClassLoader());
        // createTypedArrayList returns null when a null list was written, whereas content and
        // author come back as empty lists.
        this.c_users = in.createTypedArrayList(User.CREATOR);
        this.readed_count = in.readInt();
        this.collect_count = in.readInt();
        this.praise = in.readInt();
        this.tags = in.readString();
        this.praise_count = in.readInt();
        this.collect = in.readInt();
        this.desc = in.readString();
        this.status = in.readString();
    }

    public static final Creator<ArticleDetail> CREATOR = new ArticleDetailCreator();

    static final class ArticleDetailCreator implements Parcelable.Creator<ArticleDetail> {
        @Override
        public ArticleDetail createFromParcel(Parcel source) {
            return new ArticleDetail(source);
        }

        @Override
        public ArticleDetail[] newArray(int size) {
            return new ArticleDetail[size];
        }
    }
}
