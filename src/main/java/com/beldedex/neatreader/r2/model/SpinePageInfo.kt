package com.beldedex.neatreader.r2.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The `SpinePageInfo` data class represents information about the page count in a spine.
 *
 * @property pageCountPassed The number of pages passed in the current spine.
 * @property pageCount The total number of pages in the current spine.
 */
data class SpinePageInfo(
    @SerializedName("pageCountPassed") val pageCountPassed: Int,
    @SerializedName("pageCount") val pageCount: Int
) : Parcelable {

    /**
     * Describes the kinds of special objects contained in this Parcelable instance's marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshalled by the Parcelable.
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
        // The two ints are written in this order, and SpinePageInfoCreator reads them back by
        // position, so pageCountPassed must stay first.
        out.writeInt(pageCountPassed)
        out.writeInt(pageCount)
    }

    /**
     * Kept in step with writeToParcel: two ints, pageCountPassed then pageCount.
     */
    object SpinePageInfoCreator : Parcelable.Creator<SpinePageInfo> {
        /**
         * Create a new instance of the `SpinePageInfo` class,
         * instantiating it from the given `Parcel` whose data had previously been written
         * by [SpinePageInfo.writeToParcel].
         *
         * @param parcel The `Parcel` to read the object's data from.
         * @return A new instance of the `SpinePageInfo` class.
         */
        override fun createFromParcel(parcel: Parcel): SpinePageInfo {
            // Both constructor parameters are Int, so swapping these reads would compile and
            // silently exchange the passed count and the total.
            return SpinePageInfo(
                parcel.readInt(),
                parcel.readInt()
            )
        }

        /**
         * Create a new array of the `SpinePageInfo` class, with every entry
         * initialized to null.
         *
         * @param size The size of the array.
         * @return An array of nulls.
         */
        override fun newArray(size: Int): Array<SpinePageInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * A field that generates instances of the [android.os.Parcelable.Creator] class
         * for the [com.beldedex.neatreader.r2.model.SpinePageInfo] data class.
         * Used to create an instance of the data class from a [android.os.Parcel] object,
         * or to create an array of [com.beldedex.neatreader.r2.model.SpinePageInfo] data class objects.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SpinePageInfo> = SpinePageInfoCreator
    }
}
