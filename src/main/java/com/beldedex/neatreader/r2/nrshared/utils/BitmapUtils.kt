/*
 * Decodes Base64 text into a Bitmap and recognises image data URLs by their prefix.
 */
package com.beldedex.neatreader.r2.nrshared.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

object BitmapUtils {

    /**
     * Expects bare Base64 text; a data-URL prefix is not stripped here.
     */
    fun decodeBase64Bitmap(base64: String): Bitmap {
        val decodedString = Base64.decode(base64, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
    }

    fun isDataImageUrl(imageUrl: String): Boolean {
        return imageUrl.startsWith("data:image")
    }

}
