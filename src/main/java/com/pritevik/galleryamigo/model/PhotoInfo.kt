/*
 * Holds one photo's id, file path, thumbnail path and pixel size, and can be passed between
 * Android components through a Parcel. writeToParcel and CREATOR must use the same field order:
 * int, string, string, int, int. The defaults (-1 and empty strings) give the blank instance that
 * createFromParcel fills in.
 */
package com.pritevik.galleryamigo.model

import android.os.Parcel
import android.os.Parcelable

class PhotoInfo(
    var photoId: Int = -1,
    var path: String = "",
    var thumb: String = "",
    var width: Int = 0,
    var height: Int = 0) : Parcelable {
    /**
     * 0 means none of the written fields holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * If dest is null, the safe calls write nothing.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeInt(photoId)
        dest?.writeString(path)
        dest?.writeString(thumb)
        dest?.writeInt(width)
        dest?.writeInt(height)
    }

    // Two photos are the same when either their path or their id matches
    override fun equals(other: Any?): Boolean {
        val photo = other as? PhotoInfo ?: return false
        return photo.path == this.path || photo.photoId == this.photoId
    }

    // Equality matches on path or id alone, so neither field can feed the hash.
    override fun hashCode(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoInfo> = object : Parcelable.Creator<PhotoInfo> {
            override fun createFromParcel(source: Parcel): PhotoInfo {
                // Fields are read in exactly the order they were written. Any mismatch would shift
                // every later value.
                return PhotoInfo().apply {
                    photoId = source.readInt()
                    path = source.readString()
                    thumb = source.readString()
                    width = source.readInt()
                    height = source.readInt()
                }
            }

            // The framework uses this nullable array when it reads arrays of PhotoInfo.
            override fun newArray(size: Int): Array<PhotoInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
