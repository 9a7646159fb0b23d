package com.beldedex.neatreader.model

/**
 * A plain holder with no serialization annotations and not parcelable. books holds the imported
 * shelf books and their guids; equality and hashing depend on the elements' own equals and hashCode.
 */
class BookCopyResponse(
    val code: Int,
    val books: Pair<List<ShelfBook>, Set<String>>?,
    val selectedCategoryName: String,
    val errorMessage: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BookCopyResponse) return false

        if (code != other.code) return false
        if (books != other.books) return false
        if (selectedCategoryName != other.selectedCategoryName) return false
        if (errorMessage != other.errorMessage) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code
        result = 31 * result + (books?.hashCode() ?: 0)
        result = 31 * result + selectedCategoryName.hashCode()
        result = 31 * result + (errorMessage?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BookCopyResponse(code=$code, books=$books, selectedCategoryName=$selectedCategoryName, errorMessage=$errorMessage)"
    }
}
