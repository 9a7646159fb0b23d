/*
 * Converts CategoryNode lists to and from JSON with a Gson supplied by the caller.
 */
package com.beldedex.neatreader.model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

abstract class JsonListHelper {

    companion object JsonListHelperCompanion {
        private const val NULL_STR = "null"
        /**
         * Null input and the literal "null" both give an empty list, and any other text is parsed
         * as a CategoryNode array.
         */
        fun parseList(json: String?, gson: Gson): List<CategoryNode> {
            val list: List<CategoryNode>? = json?.run {
                // A stored literal "null" stands for an empty list
                if (this == NULL_STR) {
                    arrayListOf()
                } else {
                    gson.fromJson(this, CategoryNodeListType().type)
                }
            }
            return list ?: emptyList()
        }

        fun toJsonString(list: List<CategoryNode>?, gson: Gson): String? {
            // An empty list gives null rather than "[]", and parseList(null) turns that back into
            // an empty list.
            return if (list.isNullOrEmpty()) {
                null
            } else {
                gson.toJson(list)
            }
        }

        /**
         * Subclassing TypeToken keeps the element type CategoryNode, which erasure would otherwise
         * lose.
         */
        class CategoryNodeListType : TypeToken<List<CategoryNode>>()
    }
}
