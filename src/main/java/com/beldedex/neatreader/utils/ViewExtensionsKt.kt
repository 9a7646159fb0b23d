/*
 * Small view helpers: zero a RecyclerView's item animations, tint a drawable by category colour,
 * place a drawable above a TextView's text, and switch a view between visible and gone.
 */
package com.beldedex.neatreader.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.beldedex.neatreader.model.CategoryColor
import com.beldedex.neatreader.r2.nrshared.R
import compat.ContextColors

/**
 * The current item animator must be a SimpleItemAnimator, since the last step casts to it; turning
 * off change animations stops updated items from animating.
 */
fun RecyclerView.disableItemAnimations() {
	itemAnimator?.addDuration = 0L
	itemAnimator?.removeDuration = 0L
	itemAnimator?.moveDuration = 0L
	itemAnimator?.changeDuration = 0L
	(itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
}

/**
 * Only the five CategoryColor values are tinted, and any other category leaves the drawable
 * unchanged. mutate keeps the tint from reaching other drawables loaded from the same resource.
 */
fun Drawable.tintDrawableByCategory(context: Context, category: Int) {
	if (category == CategoryColor.BLUE.value) {
		DrawableCompat.wrap(this).mutate()
			.apply { DrawableCompat.setTint(this, ContextColors.getColor(context, R.color.category_blue)) }
	} else if (category == CategoryColor.GREEN.value) {
		DrawableCompat.wrap(this).mutate()
			.apply { DrawableCompat.setTint(this, ContextColors.getColor(context, R.color.category_green)) }
	} else if (category == CategoryColor.PURPLE.value) {
		DrawableCompat.wrap(this).mutate()
			.apply { DrawableCompat.setTint(this, ContextColors.getColor(context, R.color.category_purple)) }
	} else if (category == CategoryColor.ORANGE.value) {
		DrawableCompat.wrap(this).mutate()
			.apply { DrawableCompat.setTint(this, ContextColors.getColor(context, R.color.category_orange)) }
	} else if (category == CategoryColor.RED.value) {
		DrawableCompat.wrap(this).mutate()
			.apply { DrawableCompat.setTint(this, ContextColors.getColor(context, R.color.category_red)) }
	}
}

fun TextView.setTopDrawable(drawable: Drawable) {
	// Bounds are set to the drawable's minimum size first, because setCompoundDrawables draws with
	// whatever bounds the drawable already has.
	drawable.run { setBounds(0, 0, minimumWidth, minimumHeight) }

	setCompoundDrawables(null, drawable, null, null)

}

fun View.setVisible(visible: Boolean) {
	// Passing false gives GONE rather than INVISIBLE, so the view also stops taking layout space.
	if (visible) this.visibility = View.VISIBLE else this.visibility = View.GONE
}

/** Plain-call form of [View.setVisible], as some callers write it: setVisible(view, visible). */
@JvmName("setVisibleOf")
fun setVisible(view: View, visible: Boolean) = view.setVisible(visible)
