/*
 * Holds one app update's version name, md5 checksum, title, description, download URL and size.
 * Instances are built from JSON through fromJson and passed between Android components as a
 * Parcelable. The parcel is written and read field by field in one fixed order: versionName, md5,
 * title, desc, url, then size. Changing that order on one side only would shift every field.
 * equals and hashCode cover all six fields, so two copies with the same content are equal.
 */
package world.letsgo.booster.android.lib.data.bean

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

class UpdateInfo(
    var versionName: String = "",
    var md5: String = "",

    var title: String = "",
    var desc: String = "",

    var url: String = "",
    var size: Long = 0
) : Parcelable {
    private class UpdateInfoCreator : Parcelable.Creator<UpdateInfo> {
        override fun createFromParcel(parcel: Parcel): UpdateInfo {
            // The reads follow the constructor order, which matches writeToParcel; each
            // readString()!! throws if the parcel holds a null string at that position.
            return UpdateInfo(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readLong())
        }

        override fun newArray(size: Int): Array<UpdateInfo?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        fun fromJson(jsonObject: JSONObject): UpdateInfo {
            return UpdateInfo().apply {
                // The JSON key "version" fills versionName; optString and optLong fall back to
                // org.json defaults for missing keys instead of throwing.
                versionName = jsonObject.optString("version")
                desc = jsonObject.optString("desc")
                title = jsonObject.optString("title")
                url = jsonObject.optString("url")
                size = jsonObject.optLong("size")
                md5 = jsonObject.optString("md5")
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<UpdateInfo> = UpdateInfoCreator()


    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UpdateInfo) return false

        if (versionName != other.versionName) return false
        if (md5 != other.md5) return false
        if (title != other.title) return false
        if (desc != other.desc) return false
        if (url != other.url) return false
        if (size != other.size) return false
        return true
    }

    override fun hashCode(): Int {
        var result = versionName.hashCode()
        result = 31 * result + md5.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + desc.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + size.hashCode()
        return result
    }

    override fun toString(): String {
        return "UpdateInfo(versionName=$versionName, md5=$md5, title=$title, desc=$desc, url=$url, size=$size)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(versionName)
        out.writeString(md5)
        out.writeString(title)
        out.writeString(desc)
        out.writeString(url)
        out.writeLong(size)
    }
}
