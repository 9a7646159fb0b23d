/*
 * Holds a reader's display settings, with a default for each one; Gson maps them by SerializedName
 * and Parcel carries them in a fixed order. The companion serialize builds an instance from
 * BookSettings plus a separate font name and orientation. It then turns that instance into JSON
 * with the supplied Gson, logs the string and returns it. ParcelCreator must read the six fields
 * in exactly the order writeToParcel writes them.
 */
package com.beldedex.neatreader.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.beldedex.neatreader.r2.nrshared.models.BookSettings
import com.beldedex.neatreader.r2.nrshared.models.Orientation
import com.beldedex.neatreader.utils.LogUtils

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor on
 * the JVM; Gson can use it, and keys missing from the JSON then keep these defaults.
 */
class UserSetting(
    @SerializedName("orientation") private var orientation: String = Orientation.LANDSCAPE.value,
    @SerializedName("readerMode") private var readerMode: String = "horizontal",
    @SerializedName("colorTheme") private var colorTheme: Int = 1,
    @SerializedName("fontSize") private var fontSize: Int = 20,
    @SerializedName("fontFamily") private var fontFamily: String = "Microsoft Yahei",
    @SerializedName("lineHeight") private var lineHeight: Float = 1.5f,
) : Parcelable {
    override fun hashCode(): Int {
        var result = orientation.hashCode()
        result = 31 * result + readerMode.hashCode()
        result = 31 * result + colorTheme
        result = 31 * result + fontSize
        result = 31 * result + fontFamily.hashCode()
        result = 31 * result + lineHeight.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserSetting) return false

        if (orientation != other.orientation) return false
        if (readerMode != other.readerMode) return false
        if (colorTheme != other.colorTheme) return false
        if (fontSize != other.fontSize) return false
        if (fontFamily != other.fontFamily) return false
        // lineHeight is compared with compareTo instead of ==, which treats NaN as equal to NaN
        // and tells -0.0 apart from 0.0. This matches Float.hashCode, which is based on the
        // float's bits, so equals and hashCode stay consistent.
        if (lineHeight.compareTo(other.lineHeight) != 0) return false

        return true
    }

    override fun toString(): String {
        return "UserSetting(orientation=$orientation, readerMode=$readerMode, colorTheme=$colorTheme, fontSize=$fontSize, fontFamily=$fontFamily, lineHeight=$lineHeight)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(orientation)
            writeString(readerMode)
            writeInt(colorTheme)
            writeInt(fontSize)
            writeString(fontFamily)
            writeFloat(lineHeight)
        }
    }

    class ParcelCreator : Parcelable.Creator<UserSetting> {
        override fun createFromParcel(parcel: Parcel): UserSetting {
            return parcel.run {
                UserSetting(
                    readString()!!,
                    readString()!!,
                    readInt(),
                    readInt(),
                    readString()!!,
                    readFloat()
                )
            }
        }

        override fun newArray(size: Int): Array<UserSetting?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        fun serialize(
            bookSettings: BookSettings,
            bookFont: String,
            orientation: String,
            gson: Gson,
        ): String {
            return gson.toJson(
                UserSetting(
                    orientation,
                    bookSettings.readerMode!!,
                    bookSettings.colorTheme,
                    bookSettings.fontSize,
                    bookFont,
                    bookSettings.lineHeight
                )
            ).also {
                // also logs the finished JSON and hands the same string back as the result.
                LogUtils.log("字体选择", it)
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<UserSetting> = ParcelCreator()
    }
}
