/*
 * Describes one keyword search hit, located by spine index and a start and end character index
 * with its surrounding text, and turns a JSON array into a list of such hits.
 */
package com.beldedex.neatreader.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

data class KeywordResultNode(
    @SerializedName("guid")
    var guid: String,
    @SerializedName("spineIndex")
    var spineIndex: Int,
    @SerializedName("startCharIndex")
    var startCharIndex: Int,
    @SerializedName("endCharIndex")
    var endCharIndex: Int,
    @SerializedName("textBefore")
    var textBefore: String,
    @SerializedName("textAfter")
    var textAfter: String,
    @SerializedName("keyword")
    var keyword: String
) {
    companion object {
        /**
         * Subclassing TypeToken keeps the generic List<KeywordResultNode> type at runtime, so Gson
         * builds KeywordResultNode elements rather than generic maps.
         */
        private class KeywordListTypeToken : TypeToken<List<KeywordResultNode>>()

        /**
         * A null string yields an empty ArrayList instead of reaching Gson; any other string is
         * parsed as a JSON array.
         */
        fun parseList(str: String?, gson: Gson): List<KeywordResultNode> {
            return if (str != null) gson.fromJson(
                str,
                KeywordListTypeToken().type
            )
            else
                ArrayList()
        }
    }
}
