/*
 * Resolves colour and drawable resource ids against a context through ContextCompat; the drawable
 * lookup can return null, and the colour lookup returns a plain int.
 */
package compat

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/** Colours and drawables of the context's theme. */
object ContextColors {
    @JvmStatic
    fun getColor(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)

    @JvmStatic
    fun getDrawable(context: Context, @DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(context, id)
}
