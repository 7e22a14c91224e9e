/*
 * Holds one topic as Jackson reads it from JSON and as it is passed between Android components
 * through a Parcel. Jackson ignores JSON keys that have no matching field and leaves null fields
 * out of its output. writeToParcel writes twelve strings and three nested Parcelables (notes_type,
 * user, banner) in a fixed order, and CREATOR.createFromParcel must read them in exactly that
 * order. Both equals and hashCode rest on id alone.
 */
package com.pritevik.amigodata.bean

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
class Topic : Parcelable {

    var id: String = ""
    var type_id: String = ""
    var notes_type: TopicType?=null
    var title: String = ""
    var uid: String = ""
    var user: User?=null
    var desc: String = ""
    var banner: Headimg?=null
    var postcount: String = ""
    var collectcount: String = ""
    var joincount: String = ""
    var readount: String = ""
    var status: String = ""
    var mtime: String = ""
    var tag_esp: String = ""

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(this.id )
        dest?.writeString(this.type_id )
        // Nested values are written with flags 0; a null notes_type, user or banner is written as
        // a null marker and comes back null from readParcelable.
        dest?.writeParcelable(this.notes_type,0 )
        dest?.writeString(this.title )
        dest?.writeString(this.uid )
        dest?.writeParcelable(this.user,0)
        dest?.writeString(this.desc )
        dest?.writeParcelable(this.banner,0)
        dest?.writeString(this.postcount )
        dest?.writeString(this.collectcount )
        dest?.writeString(this.joincount )
        dest?.writeString(this.readount )
        dest?.writeString(this.status )

        dest?.writeString(this.mtime )
        dest?.writeString(this.tag_esp )

    }

    /**
     * Topics with the same id are equal even if their titles or counts differ, so a newer copy
     * with that id matches the old one in a set or in an indexOf lookup.
     */
    override fun equals(other: Any?): Boolean {
        if(id == (other as? Topic)?.id)return true
        return false
    }

    /**
     * Uses the same single key as equals, which keeps hash-based collections consistent as long as
     * id does not change.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }


    companion object {
        @JvmField
        val CREATOR=object :Parcelable.Creator<Topic>{
            // Builds an empty Topic and fills it field by field in write order; for example, the
            // fourth read is title because writeToParcel writes id, type_id, notes_type and then
            // title.
            override fun createFromParcel(source: Parcel): Topic? {
                var nt=Topic()
                nt.id=   source.readString()
                nt.type_id= source.readString()
                nt.notes_type= source.readParcelable(TopicType::class.java.classLoader)
                nt.title= source.readString()

                nt.uid= source.readString()
                nt.user= source.readParcelable(User::class.java.classLoader)
                nt.desc= source.readString()
                nt.banner = source.readParcelable(Headimg::class.java.classLoader)

                    nt.postcount= source.readString()
                    nt.collectcount= source.readString()
                    nt.joincount= source.readString()
                    nt.readount= source.readString()

                    nt.status= source.readString()

                    nt.mtime= source.readString()
                    nt.tag_esp= source.readString()

                return nt
            }

            // Returns a null-filled array of the requested length, which Parcelable.Creator uses
            // to create typed arrays.
            override fun newArray(size: Int): Array<Topic?> {
                return arrayOfNulls(size)

            }

        }
    }


}
