/*
 * Holds a reading position as a spine index plus a float progress, which Gson maps to and from
 * JSON. fromJsonSafe wraps fromJson so that a syntax error is reported through ErrorLogger and
 * replaced by the default position of index 0, progress 0.
 */
package com.beldedex.neatreader.model

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName
import com.beldedex.neatreader.r2.apiclient.exception.ServerBadDataException
import logging.ErrorLogger

class ReadProgress(
    @SerializedName("spineIndex")
    private val spineIndex: Int = 0, // 阅读Item
    @SerializedName("progress")
    private val progress: Float = 0.0f) { // 阅读进度

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReadProgress) return false

        if (spineIndex != other.spineIndex) return false
        // Float compareTo treats NaN as equal to NaN and 0.0f as unequal to -0.0f, matching the
        // Float hashCode used below, so equal objects always get equal hashes.
        if (other.progress.compareTo(progress) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = spineIndex
        result = 31 * result + progress.hashCode()
        return result
    }

    override fun toString(): String {
        return "ReadProgress(spineIndex=$spineIndex, progress=$progress)"
    }


    companion object Factory {

        @Throws(JsonSyntaxException::class)
        fun fromJson(json: String?, gson: Gson): ReadProgress =
            if (json != null) gson.fromJson(json, ReadProgress::class.java)!!
            else ReadProgress()

        fun fromJsonSafe(json: String?, gson: Gson, reportManager: ErrorLogger): ReadProgress =
            try {
                fromJson(json, gson)
            } catch (e: JsonSyntaxException) {
                reportManager.reportError("阅读进度解析失败, $json", ServerBadDataException(e.message).initCause(e))
                ReadProgress()
            }

        fun toJson2(readProgress: ReadProgress?, gson: Gson): String = gson.toJson(readProgress)

    }
}
