package com.beldedex.neatreader.r2.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * This class is used to represent the user's customized settings for display in the book reader.
 *
 * @property showBattery Indicates whether to display the battery level on the reader screen.
 * @property showContentTitle Indicates whether to display the content title on the reader screen.
 * @property showClock Indicates whether to display the clock on the reader screen.
 * @property tapLeftGoToNext Indicates whether tapping the left side goes to the next page.
 */
class UserSettingExtra(
    @SerializedName("showBattery")
    val showBattery: Boolean,
    @SerializedName("showContentTitle")
    val showContentTitle: Boolean,
    @SerializedName("showClock")
    val showClock: Boolean,
    @SerializedName("tapLeftGoToNext")
    val tapLeftGoToNext: Boolean
) : Parcelable {

    /**
     * Describes the kinds of special objects contained in this Parcelable instance's marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshaled by the Parcelable.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param out   The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Each Boolean is written as an int, 1 or 0. The creator treats any nonzero int as true,
        // so the four flags must stay in this order.
        out.writeInt(if (showBattery) 1 else 0)
        out.writeInt(if (showContentTitle) 1 else 0)
        out.writeInt(if (showClock) 1 else 0)
        out.writeInt(if (tapLeftGoToNext) 1 else 0)
    }

    object UserSettingExtraCreator : Parcelable.Creator<UserSettingExtra> {
        /**
         * Create a new instance of the [UserSettingExtra] class,
         * instantiating it from the given Parcel whose data had previously been written
         * by [UserSettingExtra.writeToParcel]
         *
         * @param parcel The Parcel to read the object's data from.
         * @return A new instance of the [UserSettingExtra] class.
         */
        override fun createFromParcel(parcel: Parcel): UserSettingExtra {
            // Named arguments do not change evaluation order. The four readInt calls run top to
            // bottom and must match writeToParcel's order.
            return UserSettingExtra(
                showBattery = parcel.readInt() != 0,
                showContentTitle = parcel.readInt() != 0,
                showClock = parcel.readInt() != 0,
                tapLeftGoToNext = parcel.readInt() != 0
            )
        }

        /**
         * Create a new array of the Creator class, with every entry initialized to null.
         *
         * @param size The size of the array.
         * @return An array of nulls.
         */
        override fun newArray(size: Int): Array<UserSettingExtra?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Holds the [CREATOR] and [toJson], which creates a JSON string representation of the UserSettingExtra class.
     */
    companion object {
        fun toJson(
            bookSettings: BookSettings,
            gson: Gson
        ): String {
            return gson.toJson(
                UserSettingExtra(
                    bookSettings.showBattery,
                    bookSettings.showContentTitle,
                    bookSettings.showClock,
                    bookSettings.tapLeftGoToNext
                )
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<UserSettingExtra> = UserSettingExtraCreator
    }
}
