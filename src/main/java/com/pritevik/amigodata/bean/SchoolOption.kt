/*
 * Holds a school option, a name plus a value, that can travel in a Parcel; name is written before
 * value and is read back in that order.
 */
package com.pritevik.amigodata.bean

import android.os.Parcel
import android.os.Parcelable

class SchoolOption : Parcelable {
    var name: String = ""
    var value: String = ""

    /**
     * Equality looks only at value, so two options with value "3" but different names are equal
     * and a set keeps just one; hashCode follows the same rule.
     */
    override fun equals(other: Any?): Boolean {
        return value == (other as? SchoolOption)?.value
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(this.name)
        dest?.writeString(this.value)

    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<SchoolOption> {
            override fun createFromParcel(source: Parcel): SchoolOption {
                var schoolOption: SchoolOption = SchoolOption()
                schoolOption.name = source.readString()
                schoolOption.value = source.readString()
                return schoolOption
            }

            override fun newArray(size: Int): Array<SchoolOption?> {
                return arrayOfNulls(size)
            }
        }
    }
}
