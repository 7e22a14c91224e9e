/*
 * Holds one post as Jackson maps it from JSON and as it is passed between Android components
 * through a Parcel. Jackson fills the public fields, skips JSON keys that have no matching field,
 * and leaves null fields out when it writes JSON. writeToParcel writes the thirteen fields in a
 * fixed order, and CREATOR.createFromParcel reads them back in that same order, so the two must
 * always change together. Equality and hashing depend on id alone.
 */
package com.pritevik.amigodata.bean

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class Post : Parcelable {
    var id:String=""
    var note_id:String=""
    var uid:String=""
    var ctime:String=""
    var parisecount:String=""
    var commentcount:String=""
    var content:PostContent?=null
    var status:String=""
    var parised:String=""
    var user:User?=null
    var ctime_str:String=""
    var note_title:String=""
    var note:Topic?=null

    /**
     * Two posts are equal when their ids match, whatever the other fields hold; for a non-Post or
     * null argument the right side is null, which never equals this post's non-null id.
     */
    override fun equals(other: Any?): Boolean {
        if(id == (other as? Post)?.id)return true
        return false
    }

    /**
     * Hashes only id to agree with equals, so a post stays findable in a HashSet or HashMap when
     * other fields change, but not after its id changes.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(id);
        dest?.writeString(note_id);
        dest?.writeString(uid);
        dest?.writeString(ctime);

        dest?.writeString(parisecount);
        dest?.writeString(commentcount);
        // Nested objects are written with flags 0 and read back with their own class's loader; a
        // null content is written as a null marker and comes back as null.
        dest?.writeParcelable(content,0);

        dest?.writeString(status);
        dest?.writeString(parised);
        dest?.writeParcelable(user,0);
        dest?.writeString(ctime_str);
        dest?.writeString(note_title);
        dest?.writeParcelable(note,0);
    }
    companion object {
        @JvmField
        val CREATOR=object :Parcelable.Creator<Post>{
            override fun createFromParcel(source: Parcel): Post {
                val post= Post()
                // Each read must match the write at the same position; swapping two reads here
                // would put one field's value into another.
                post.id= source.readString()
                post.note_id= source.readString()
                post.uid= source.readString()
                post.ctime= source.readString()

                post.parisecount= source.readString()
                post.commentcount= source.readString()
                post.content= source.readParcelable(PostContent::class.java.classLoader)

                post.status= source.readString()
                post.parised= source.readString()
                post.user= source.readParcelable(User::class.java.classLoader)
                post.ctime_str= source.readString()
                post.note_title= source.readString()
                post.note= source.readParcelable(Topic::class.java.classLoader)
                return post
            }

            override fun newArray(size: Int): Array<Post?> {
                return arrayOfNulls(size)
            }

        }
    }
}
