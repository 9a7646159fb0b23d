package com.beldedex.neatreader.r2.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.beldedex.neatreader.r2.main.R

import java.util.HashSet
import java.util.LinkedHashSet

/**
 * A data class representing a selected category.
 *
 * @property categoryId The unique ID of the category.
 * @property categoryName The name of the category.
 * @property color The color of the category.
 * @property selectedPosition The current selected position of the category.
 * @property bookGuidSet A set of unique book GUIDs associated with the category.
 * @property DATA_CATEGORY The constant value for a data category.
 * @property UN_CATEGORY The constant value for an uncategorized category.
 * @property ALL_BOOK The constant value for all books.
 */
data class SelectedCategory(
    val categoryId: String,
    var categoryName: String,
    var color: Int,
    var selectedPosition: Int,
    var bookGuidSet: Set<String>?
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
        out.writeString(categoryId)
        out.writeString(categoryName)
        out.writeInt(color)
        out.writeInt(selectedPosition)
        // A leading flag tells a null set apart from an empty one, and createFromParcel restores
        // null only when it reads 0. For example, null writes [0], an empty set writes [1, 0], and
        // {"a", "b"} writes [1, 2, "a", "b"].
        if (bookGuidSet == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The count goes before the elements so the reader knows how many strings to consume.
            out.writeInt(bookGuidSet!!.size)
            for (guid in bookGuidSet!!) {
                out.writeString(guid)
            }
        }
    }

    /**
     * Reads must follow writeToParcel field for field: id, name, color, position, then the flag
     * and the optional set.
     */
    object SelectedCategoryCreator : Parcelable.Creator<SelectedCategory> {

        /**
         * Create a new instance of the Parcelable class, instantiating it from the given Parcel whose data had previously been written by [android.os.Parcelable.writeToParcel].
         *
         * @param parcel The Parcel to read the object's data from.
         * @return A new instance of the Parcelable class.
         */
        override fun createFromParcel(parcel: Parcel): SelectedCategory {
            // Each !! throws NullPointerException if that slot holds a null string. writeToParcel
            // always writes non-null values here.
            val categoryId = parcel.readString()!!
            val categoryName = parcel.readString()!!
            val color = parcel.readInt()
            val selectedPosition = parcel.readInt()
            val bookGuidSet: MutableSet<String>? = if (parcel.readInt() == 0) {
                null
            } else {
                val size = parcel.readInt()
                // LinkedHashSet keeps the GUIDs in the order they were written, so an ordered
                // source set keeps its order after a round trip. The count is only used as the
                // initial capacity.
                val set = LinkedHashSet<String>(size)
                var i = 0
                // The loop runs exactly size times, so a count of 0 gives an empty set, not null.
                while (i != size) {
                    val guid = parcel.readString()!!
                    set.add(guid)
                    i++
                }
                set
            }
            return SelectedCategory(categoryId, categoryName, color, selectedPosition, bookGuidSet)
        }

        /**
         * Create a new array of the Parcelable class, with every entry initialized to null.
         *
         * @param size The size of the array.
         * @return An array of nulls.
         */
        override fun newArray(size: Int): Array<SelectedCategory?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Constants and factory methods for creating instances of the SelectedCategory data class.
     */
    companion object {
        /**
         * Values for selectedPosition: UN_CATEGORY and ALL_BOOK are negative sentinels checked by
         * create(). Any other value, DATA_CATEGORY included, keeps the caller's fields.
         */
        const val DATA_CATEGORY = 0
        const val UN_CATEGORY = -1
        const val ALL_BOOK = -2
        const val UN_CATEGORY_STR = "UN_CATEGORY"
        const val ALL_BOOK_STR = "ALL_BOOK"

        @JvmField
        val CREATOR: Parcelable.Creator<SelectedCategory> = SelectedCategoryCreator

        /**
         * Creates an instance of SelectedCategory based on the given parameters.
         *
         * @param context The context to use for retrieving string resources.
         * @param categoryId The unique ID of the category.
         * @param categoryName The name of the category.
         * @param color The color of the category.
         * @param selectedPosition The current selected position of the category.
         * @param bookGuidSet A set of unique book GUIDs associated with the category.
         * @return An instance of SelectedCategory.
         */
        fun create(
            context: Context,
            categoryId: String,
            categoryName: String,
            color: Int,
            selectedPosition: Int,
            bookGuidSet: MutableSet<String>?
        ): SelectedCategory {
            // For the two sentinel positions the given categoryId, categoryName and color are
            // ignored and rebuilt from string resources. UN_CATEGORY always ends up with a
            // non-null set, using an empty HashSet when none is given, and ALL_BOOK always has a
            // null set.
            return when (selectedPosition) {
                ALL_BOOK -> createAllBook(context)
                UN_CATEGORY -> createUnCategory(context, bookGuidSet ?: HashSet<String>())
                else -> SelectedCategory(
                    categoryId,
                    categoryName,
                    color,
                    selectedPosition,
                    bookGuidSet
                )
            }
        }

        /**
         * Creates an instance of SelectedCategory with the UN_CATEGORY position.
         *
         * @param context The context to use for retrieving string resources.
         * @param set A set of unique book GUIDs associated with the UN_CATEGORY.
         * @return An instance of SelectedCategory with the UN_CATEGORY position.
         */
        fun createUnCategory(
            context: Context,
            set: MutableSet<String>
        ): SelectedCategory {
            val categoryName = context.getString(R.string.un_category)
            // Sentinel categories have an empty id and reuse the sentinel value as their color, so
            // color is -1 here.
            val categoryId = ""
            val color = UN_CATEGORY
            val selectedPosition = UN_CATEGORY
            return SelectedCategory(categoryId, categoryName, color, selectedPosition, set)
        }

        /**
         * Creates an instance of SelectedCategory with the ALL_BOOK position.
         *
         * @param context The context to use for retrieving string resources.
         * @return An instance of SelectedCategory with the ALL_BOOK position.
         */
        fun createAllBook(context: Context): SelectedCategory {
            val categoryName = context.getString(R.string.all_book)
            val categoryId = ""
            // The color is -2, the same as the position.
            val color = ALL_BOOK
            val selectedPosition = ALL_BOOK
            // A null set makes writeToParcel write only the 0 flag for this category.
            val bookGuidSet: MutableSet<String>? = null
            return SelectedCategory(categoryId, categoryName, color, selectedPosition, bookGuidSet)
        }
    }
}
