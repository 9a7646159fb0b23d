package com.beldedex.neatreader.r2.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.beldedex.neatreader.r2.nrshared.models.Orientation
import logging.Logger

/**
 * Data class representing user's book settings.
 *
 * @property orientation Orientation of the book.
 * @property readerMode Reader mode of the book.
 * @property colorTheme Color theme of the book.
 * @property fontSize Font size of the book.
 * @property fontFamily Font family of the book.
 * @property lineHeight Line height of the book.
 */
data class UserSetting(
    @SerializedName("orientation") var orientation: String = Orientation.LANDSCAPE.value,
    @SerializedName("readerMode") var readerMode: String = "horizontal",
    @SerializedName("colorTheme") var colorTheme: Int = 1,
    @SerializedName("fontSize") var fontSize: Int = 20,
    @SerializedName("fontFamily") var fontFamily: String = "Microsoft Yahei",
    @SerializedName("lineHeight") var lineHeight: Float = 1.5f
) : Parcelable {
    /**
     * Describes the kinds of special objects contained in this Parcelable instance's marshaled representation.
     *
     * @return A bitmask indicating the set of special object types marshaled by the Parcelable.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param out The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or [android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE].
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The wire layout is string, string, int, int, string, float. UserSettingCreator reads the
        // same sequence, so any change must be made in both places.
        out.writeString(orientation)
        out.writeString(readerMode)
        out.writeInt(colorTheme)
        out.writeInt(fontSize)
        out.writeString(fontFamily)
        out.writeFloat(lineHeight)
    }

    object UserSettingCreator : Parcelable.Creator<UserSetting> {
        /**
         * Create a new instance of the UserSetting class, instantiating it from the given Parcel whose data had previously been written by [android.os.Parcelable.writeToParcel].
         *
         * @param parcel The Parcel to read the object's data from.
         * @return A new instance of the UserSetting class.
         */
        override fun createFromParcel(parcel: Parcel): UserSetting {
            // Named arguments only label constructor parameters, and the reads still run top to
            // bottom, so this list must keep writeToParcel's order. Each !! throws if a null
            // string was parcelled at that slot.
            return UserSetting(
                orientation = parcel.readString()!!,
                readerMode = parcel.readString()!!,
                colorTheme = parcel.readInt(),
                fontSize = parcel.readInt(),
                fontFamily = parcel.readString()!!,
                lineHeight = parcel.readFloat()
            )
        }


        /**
         * Create a new array of the UserSetting class, with every entry initialized to null.
         *
         * @param size The size of the array.
         * @return An array of nulls.
         */
        override fun newArray(size: Int): Array<UserSetting?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Holds the [CREATOR] and [toJson], which builds the JSON string of a UserSetting object from a BookSettings object.
     */
    companion object {

        /**
         * This function takes a BookSettings object, a book font, an orientation and Gson object and returns a JSON string of the UserSetting object.
         *
         * @param settings BookSettings object that contains the settings of the book.
         * @param bookFont Font of the book.
         * @param orientation Orientation of the book.
         * @param gson Gson object used to generate the JSON string.
         * @return A JSON string of the UserSetting object.
         */
        fun toJson(
            settings: BookSettings,
            bookFont: String,
            orientation: String,
            gson: Gson
        ): String {
            // BookSettings.readerMode is nullable, and this !! throws NullPointerException when it
            // is null instead of writing a null into the JSON.
            val readerMode = settings.readerMode!!

            val colorTheme = settings.colorTheme
            val fontSize = settings.fontSize
            val lineHeight = settings.lineHeight
            // The font and orientation come from the arguments, not from settings. The JSON keys
            // are the @SerializedName names, and the string is passed to Logger.log before it is
            // returned.
            return gson.toJson(
                UserSetting(
                    orientation,
                    readerMode,
                    colorTheme,
                    fontSize,
                    bookFont,
                    lineHeight
                )
            ).also { Logger.log("字体选择", it) }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<UserSetting> = UserSettingCreator
    }
}
