/*
 * Carries four reading-screen flags, which Gson serializes under their keys and Parcel writes as
 * four ints. The companion serialize copies the matching flags from BookSettings into a new
 * instance and returns Gson's JSON of it. equals is not overridden, so two instances with the same
 * flags are still unequal unless they are the same object.
 */
package com.beldedex.neatreader.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.beldedex.neatreader.r2.nrshared.models.BookSettings

class UserSettingExtra(
    @SerializedName("showBattery") private val showBattery: Boolean,
    @SerializedName("showContentTitle") private val showContentTitle: Boolean,
    @SerializedName("showClock") private val showClock: Boolean,
    @SerializedName("tapLeftGoToNext") private val tapLeftGoToNext: Boolean
) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            // Each flag is written as 1 or 0 in constructor order: battery, content title, clock,
            // then tap-left. createFromParcel reads them in that same order and treats any nonzero
            // value as true.
            writeInt(if (showBattery) 1 else 0)
            writeInt(if (showContentTitle) 1 else 0)
            writeInt(if (showClock) 1 else 0)
            writeInt(if (tapLeftGoToNext) 1 else 0)
        }
    }

    class ParcelCreator : Parcelable.Creator<UserSettingExtra> {
        override fun createFromParcel(parcel: Parcel): UserSettingExtra {
            return parcel.run {
                UserSettingExtra(
                    readInt() != 0,
                    readInt() != 0,
                    readInt() != 0,
                    readInt() != 0
                )
            }
        }

        override fun newArray(size: Int): Array<UserSettingExtra?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Only the four flags are taken from BookSettings, and every other setting is ignored.
         */
        fun serialize(bookSettings: BookSettings, gson: Gson): String {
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
        val CREATOR: Parcelable.Creator<UserSettingExtra> = ParcelCreator()
    }
}
