package com.beldedex.neatreader.r2.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The `Position` data class represents the position of an element.
 *
 * @property x X-coordinate of the element.
 * @property y Y-coordinate of the element.
 * @property width Width of the element.
 * @property height Height of the element.
 * @property top Top position of the element.
 * @property right Right position of the element.
 * @property bottom Bottom position of the element.
 * @property left Left position of the element.
 */
data class Position(
    @SerializedName("x") private val x: Double, // X-坐标
    @SerializedName("y") private val y: Double, // Y-坐标
    @SerializedName("width") private val width: Double, // 宽度
    @SerializedName("height") private val height: Double, // 高度
    @SerializedName("top") val top: Double, // 顶部位置
    @SerializedName("right") private val right: Double, // 右侧位置
    @SerializedName("bottom") val bottom: Double, // 底部位置
    @SerializedName("left") private val left: Double // 左侧位置
) : Parcelable {
    /**
     * Describes the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of [.writeToParcel],
     * the return value of this method must include the
     * `CONTENTS_FILE_DESCRIPTOR` bit.
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by the Parcelable.
     */
    override fun describeContents(): Int {
        // No special object types will be marshalled by the Parcelable.
        return 0
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param out  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or [.PARCELABLE_WRITE_RETURN_VALUE].
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Write each property to the Parcel.
        out.writeDouble(x)
        // The write order here is the wire format. PositionCreator reads eight doubles back by
        // position in this same order, so any reorder or new field must change both places.
        out.writeDouble(y)
        out.writeDouble(width)
        out.writeDouble(height)
        out.writeDouble(top)
        out.writeDouble(right)
        out.writeDouble(bottom)
        out.writeDouble(left)
    }

    /**
     * The `PositionCreator` object implements the `Parcelable.Creator`
     * interface for creating instances of the `Position` class from a Parcel.
     */
    object PositionCreator : Parcelable.Creator<Position> {
        /**
         * Create a new instance of the `Position` class, instantiating it
         * from the given `Parcel` whose data had previously been written
         * by [Position.writeToParcel].
         *
         * @param parcel The `Parcel` to read the object's data from.
         * @return A new instance of the `Position` class.
         */
        override fun createFromParcel(parcel: Parcel): Position {
            // Arguments bind by position to x, y, width, height, top, right, bottom, left,
            // matching the write order. All eight are Double, so a swapped read still compiles and
            // silently exchanges two values.
            return Position(
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readDouble()
            )
        }

        /**
         * Create a new array of the `Position` class, with every entry
         * initialized to null.
         *
         * @param size The size of the array.
         * @return An array of nulls.
         */
        override fun newArray(size: Int): Array<Position?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Position> = PositionCreator
    }
}
