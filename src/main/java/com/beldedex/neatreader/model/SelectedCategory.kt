/*
 * Describes a selected book category: either a real category with an id, name, color and set of
 * book guids, or one of two special entries, all books or uncategorized. The special entries are
 * marked by selectedPosition holding ALL_BOOK or UN_CATEGORY. The factory functions build them
 * with an empty id and a name taken from string resources. It is Parcelable through a hand-written
 * CREATOR, since the parcel constructor is private.
 */
package com.beldedex.neatreader.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.beldedex.neatreader.r2.nrshared.R

data class SelectedCategory constructor(
    val categoryId: String,
    var categoryName: String,
    var color: Int,
    var selectedPosition: Int,
    var bookGuidSet: Set<String>?
) : Parcelable {

    private constructor(parcel: Parcel): this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            if (parcel.readInt() == 0) {
                null
            } else {
                val linkedHashSet = LinkedHashSet<String>()
                val size: Int = parcel.readInt()
                for (i in 0 until size) {
                    linkedHashSet.add(parcel.readString()!!)
                }
                linkedHashSet
            }
    )

    companion object {
        const val UN_CATEGORY_STR = "UN_CATEGORY"
        const val ALL_BOOK_STR = "ALL_BOOK"

        const val UN_CATEGORY = -1
        const val ALL_BOOK = -2
        const val DATA_CATEGORY = 0

        fun createAllBook(context: Context): SelectedCategory {
            val bookName: String = context.getString(R.string.all_book)
            return SelectedCategory("", bookName, ALL_BOOK, ALL_BOOK, null)
        }

        fun createUnCategory(context: Context, bookSet: Set<String>): SelectedCategory {
            val unCategoryName: String = context.getString(R.string.un_category)
            return SelectedCategory("", unCategoryName, UN_CATEGORY,
                    UN_CATEGORY, bookSet)
        }

        fun create(context: Context, categoryId: String, categoryName: String, color: Int,
                   selectedPosition: Int, bookGuidSet: Set<String>?): SelectedCategory {
            // For the special positions the passed id, name and color are ignored; for example
            // selectedPosition -1 with a null set yields an uncategorized entry holding an empty
            // HashSet, and -2 always gives a null set.
            return when (selectedPosition) {
                ALL_BOOK -> {
                    createAllBook(context)
                }
                UN_CATEGORY -> {
                    createUnCategory(context, bookGuidSet ?: HashSet())
                }
                else -> {
                    SelectedCategory(categoryId, categoryName, color, selectedPosition, bookGuidSet)
                }
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<SelectedCategory> = object : Parcelable.Creator<SelectedCategory> {
            override fun createFromParcel(parcel: Parcel): SelectedCategory {
                return SelectedCategory(parcel)
            }

            override fun newArray(size: Int): Array<SelectedCategory?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(categoryId)
        parcel.writeString(categoryName)
        parcel.writeInt(color)
        parcel.writeInt(selectedPosition)
        if (bookGuidSet == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The non-null assertions are needed because bookGuidSet is a var property, which
            // Kotlin will not smart-cast after the null check.
            parcel.writeInt(bookGuidSet!!.size)
            bookGuidSet!!.forEach {
                parcel.writeString(it)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
